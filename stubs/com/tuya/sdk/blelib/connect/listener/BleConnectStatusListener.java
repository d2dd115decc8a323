// Stand-in for the BLE client library: told when a device connects (16) or disconnects (32).
package com.tuya.sdk.blelib.connect.listener;

public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
