// Stand-in for the BLE client library: the answer to reading the signal strength.
package com.tuya.sdk.blelib.connect.response;

public interface BleReadRssiResponse {
    void onResponse(int code, Integer rssi);
}
