// Stand-in for the BLE SDK API: the answer to connecting a plain BLE device (0 connected).
package com.tuya.smart.android.ble.api;

public interface LeConnectResponse {
    void onResponse(String mac, int code);
}
