// Stand-in for the smart-home SDK: the devices that joined the cloud with a pairing token.
package com.tuya.smart.interior.config.bean;

import com.tuya.smart.interior.device.bean.GwDevResp;

import java.util.ArrayList;

public class ConfigDevResp {
    private ArrayList<GwDevResp> successDevices;

    public ArrayList<GwDevResp> getSuccessDevices() { return successDevices; }
    public void setSuccessDevices(ArrayList<GwDevResp> successDevices) { this.successDevices = successDevices; }
}
