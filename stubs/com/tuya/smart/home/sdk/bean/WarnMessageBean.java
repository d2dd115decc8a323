// Stand-in for the smart-home SDK: a warning message of a device.
package com.tuya.smart.home.sdk.bean;

public class WarnMessageBean {
    public String devId;
    public String content;
}
