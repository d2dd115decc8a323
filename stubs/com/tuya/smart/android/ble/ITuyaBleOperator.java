// Stand-in for the BLE SDK: scanning and plain BLE operations an app is handed.
package com.tuya.smart.android.ble;

import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.LeConnectResponse;
import com.tuya.smart.android.ble.api.LeConnectStatusResponse;
import com.tuya.smart.android.ble.api.ScanType;
import com.tuya.smart.android.ble.api.TyBleScanResponse;

public interface ITuyaBleOperator {
    void startLeScan(int timeOut, ScanType scanType, TyBleScanResponse response);

    void clearLeCache();

    void stopLeScan();

    void connectBleDevice(String mac, LeConnectResponse response);

    void registerBleConnectStatus(String mac, LeConnectStatusResponse listener);

    void unregisterBleConnectStatus(String mac);

    void disconnectBleDevice(String mac);

    void readBluetoothRssi(String mac, BleRssiListener listener);

    boolean isBluetoothOpened();

    boolean openBluetooth();

    boolean closeBluetooth();

    boolean isBleSupported();

    int getBondState(String mac);
}
