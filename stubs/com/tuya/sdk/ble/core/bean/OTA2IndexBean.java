// Stand-in for the BLE SDK: a reply that the native library parsed from a v1 device, a plain
// bean that BLEJniLib decodes.
package com.tuya.sdk.ble.core.bean;

public class OTA2IndexBean {
    public int type;
    public int status;
    public int index;

    public int getType() { return type; }
    public int getStatus() { return status; }
    public int getIndex() { return index; }
}
