// Stand-in for the BLE client library: told when the phone's Bluetooth turns on or off.
package com.tuya.sdk.blelib.connect.listener;

public interface BluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
