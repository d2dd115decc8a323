// Stand-in for the BLE SDK: a reply that the native library parsed from a v1 device, a plain
// bean that BLEJniLib decodes.
package com.tuya.sdk.ble.core.bean;

public class NormalResponseSecretBean {
    public int type;
    public byte[] data;

    public int getType() { return type; }
    public byte[] getData() { return data; }
}
