// Stand-in for the BLE SDK API: told how a device's link goes: "CONNECTING", "CONNECTED" or "CONNECT_BREAK".
package com.tuya.smart.android.ble.api;

public interface BleConnectStatusListener {
    void onConnectStatusChanged(String uuid, String status);
}
