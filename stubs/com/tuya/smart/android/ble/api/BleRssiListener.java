// Stand-in for the BLE SDK API: the answer to reading a device's signal strength.
package com.tuya.smart.android.ble.api;

public interface BleRssiListener {
    void onResult(boolean success, int rssi);
}
