// Stand-in for the BLE SDK: a device's reply, a plain bean that Ret decodes.
package com.tuya.sdk.ble.core.packet.bean;

public class DeviceInfoRep extends Reps {
    public String deviceVersion;
    public String protocolVersion;
    public byte[] srand;
    public String authKey;
    public String devId;
    public String mcuVersion;
    public boolean isBind;
}
