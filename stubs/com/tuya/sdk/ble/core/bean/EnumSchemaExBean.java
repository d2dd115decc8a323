// Stand-in for the BLE SDK: the property of an enum dp.
package com.tuya.sdk.ble.core.bean;

import java.util.List;

public class EnumSchemaExBean {
    private List<String> range;

    public List<String> getRange() { return range; }
    public void setRange(List<String> range) { this.range = range; }
}
