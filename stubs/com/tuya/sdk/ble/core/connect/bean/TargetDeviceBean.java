// Stand-in for the BLE SDK: a bound device the connect manager looks for in scans.
package com.tuya.sdk.ble.core.connect.bean;

public class TargetDeviceBean {
    public String uuid;
    public String localKey;
    public String productId;
    public String devId;
    public String deviceName;
}
