// Stand-in for the smart-home SDK: the devices that were paired with a token.
package com.tuya.smart.interior.config.bean;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public class ConfigDevResp {
    private List<DeviceBean> successDevices;

    public List<DeviceBean> getSuccessDevices() { return successDevices; }
    public void setSuccessDevices(List<DeviceBean> successDevices) { this.successDevices = successDevices; }
}
