// Stand-in for the smart-home SDK: a firmware upgrade on offer for a device.
package com.tuya.smart.android.device.bean;

public class HardwareUpgradeBean {
    public String devId;
    public String version;
    public String url;
}
