// Stand-in for the smart-home SDK: a device was removed (mode 1) or its info changed (mode 2).
package com.tuya.smart.interior.event;

public class DeviceUpdateEventModel {
    private final String devId;
    private final int mode;

    public DeviceUpdateEventModel(String devId, int mode) {
        this.devId = devId;
        this.mode = mode;
    }

    public String getDevId() { return devId; }
    public int getMode() { return mode; }
}
