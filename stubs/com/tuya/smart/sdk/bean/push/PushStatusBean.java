// Stand-in for the smart-home SDK: whether push is on for the user's phone.
package com.tuya.smart.sdk.bean.push;

public class PushStatusBean {
    private final String deviceId;
    private final String isPushEnable;

    public PushStatusBean(String deviceId, boolean isPushEnable) {
        this.deviceId = deviceId;
        this.isPushEnable = String.valueOf(isPushEnable);
    }

    public String getDeviceId() { return deviceId; }
    public String getIsPushEnable() { return isPushEnable; }
}
