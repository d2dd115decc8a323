// Stand-in for the smart-home SDK: a device that joined the cloud with a pairing token.
package com.tuya.smart.interior.device.bean;

public class GwDevResp {
    public String id;
    public boolean isOnline;

    public String getId() { return id; }
}
