// Stand-in for the BLE SDK API: why pairing failed when the device belongs to another account.
package com.tuya.smart.android.ble.api;

public class ConfigErrorBean {
    public String devId;
    public String errorCode;
    public String errorMsg;
    public String iconUrl;
    public String name;
}
