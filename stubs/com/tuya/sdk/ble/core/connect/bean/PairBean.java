// Stand-in for the BLE SDK: what a controller knows of the device it pairs or connects.
package com.tuya.sdk.ble.core.connect.bean;

import java.util.Map;

public class PairBean {
    public boolean directly;
    public String address;
    public int deviceType;
    public String loginKey;
    public String devId;
    public String oldDevId;
    public boolean isPaired;
    public String uuid;
    public String productId;
    public String devName;
    public Map<String, Object> params;
    public String authKey;
    public String serverAuthKey;
    public byte[] srand;
    public String dv;
    public String pv;
    public String mv;

    /** True until the device is paired and has its cloud id. */
    public boolean isNoConfig() {
        return !isPaired || devId == null || devId.isEmpty();
    }
}
