// Stand-in for the BLE SDK: a reply that the native library parsed from a v1 device, a plain
// bean that BLEJniLib decodes.
package com.tuya.sdk.ble.core.bean;

public class BLEDevInfoBean {
    public String deviceVersion;
    public String protocolVersion;
    public byte[] random;
    public String authKey;

    public String getDeviceVersionString() { return deviceVersion; }
    public String getProtocalVersionString() { return protocolVersion; }
    public byte[] getRandom() { return random; }
    public String getAuthKeyString() { return authKey; }
}
