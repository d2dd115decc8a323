// Stand-in for the BLE SDK: a reply that the native library parsed from a v1 device, a plain
// bean that BLEJniLib decodes.
package com.tuya.sdk.ble.core.bean;

public class OTA2AccessBean {
    public int type;
    public int status;
    public byte[] md5;
    public int alreadyIndex;
    public int alreadyCrc;

    public int getType() { return type; }
    public int getStatus() { return status; }
    public byte[] getMd5() { return md5; }
    public int getAlreadyIndex() { return alreadyIndex; }
    public int getAlreadyCrc() { return alreadyCrc; }
}
