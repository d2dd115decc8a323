// Stand-in for the BLE SDK API: the app's sink for BLE business log lines.
package com.tuya.smart.android.ble.api;

public interface BleLogCallback {
    void onLog(String tag, String msg);
}
