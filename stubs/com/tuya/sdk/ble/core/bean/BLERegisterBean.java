// Stand-in for the BLE SDK: the cloud's answer to registering a BLE device.
package com.tuya.sdk.ble.core.bean;

public class BLERegisterBean {
    private String devId;

    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
}
