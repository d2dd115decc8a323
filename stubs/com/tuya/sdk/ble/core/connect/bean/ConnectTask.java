// Stand-in for the BLE SDK: a device to connect or pair, as the connect manager queues it.
package com.tuya.sdk.ble.core.connect.bean;

import java.util.Map;

public class ConnectTask {
    public String uuid;
    public String localKey;
    public String productId;
    public String devId;
    public int deviceType;
    public String deviceName;
    public String address;
    public Map<String, Object> params;
    public boolean directly;

    @Override
    public String toString() {
        return "ConnectTask{uuid=" + uuid + ", devId=" + devId + ", type=" + deviceType + ", address=" + address + "}";
    }
}
