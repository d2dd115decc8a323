/*
 * Declares device operations: fetching info, sending raw commands or JSON data-point payloads, and
 * checking or listing supported data points.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;

public interface DeviceControlApi {
    String getDeviceInfo(String deviceId);

    void sendCommand(String topicId, String deviceId, String command);

    void sendDps(String deviceId, int protocol, JSONObject data);

    boolean isDpSupported(String deviceId, int code, int value);

    String[] getSupportedDps();
}
