/*
 * Declares commands sent from a payload plus data-point and data maps, in device-addressed and raw
 * variants. It also declares temporary-data requests by uri and token, answered through
 * ITemporaryCallBack, and updates to a device's data points as objects or strings.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.api.ITemporaryCallBack;

import java.util.Map;

public interface TemporaryCommandApi {
    void sendCommand(Object payload, Map<String, Object> dps, Map<String, Object> data);

    void sendDeviceCommand(String deviceId, Object payload, Map<String, Object> dps, Map<String, Object> data);

    void sendCommandRaw(Object payload, Map<String, Object> dps, Map<String, Object> data);

    void requestTemporaryData(String uri, String token, ITemporaryCallBack callback);

    void requestTemporaryDataWithOption(String uri, String token, Map<String, Object> data, int defaultValue, ITemporaryCallBack callback);

    void updateDps(String deviceId, Map<String, Object> dps);

    void updateDpStrings(String deviceId, Map<String, String> dpStrings);
}
