// Stand-in for the BLE SDK API: a plain BLE device's link status (16 connected, 32 disconnected).
package com.tuya.smart.android.ble.api;

public interface LeConnectStatusResponse {
    void onConnectStatusChanged(String mac, int status);
}
