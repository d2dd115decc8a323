// Stand-in for the BLE SDK: a reply that the native library parsed from a v1 device, a plain
// bean that BLEJniLib decodes.
package com.tuya.sdk.ble.core.bean;

public class NormalResponseBean {
    public int type;
    public int data;
    public int version;
    public int maximum;

    public int getType() { return type; }
    public int getData() { return data; }
    public int getVersion() { return version; }
    public int getMaximum() { return maximum; }
}
