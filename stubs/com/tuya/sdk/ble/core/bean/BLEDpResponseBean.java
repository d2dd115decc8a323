// Stand-in for the BLE SDK: the dps of a report.
package com.tuya.sdk.ble.core.bean;

import java.util.ArrayList;
import java.util.List;

public class BLEDpResponseBean {
    private final List<BLEDpBean> dpList = new ArrayList<>();
    private int type;

    public List<BLEDpBean> getDpList() { return dpList; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
