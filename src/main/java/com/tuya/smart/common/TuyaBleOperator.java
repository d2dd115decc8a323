/*
 * Implements the SDK's BLE operator interface by forwarding each call. Scans go to
 * BleDeviceScanner, connection work to NormalBleConnectManager, RSSI reads to the shared Bluetooth
 * client, and adapter state and bonding queries to BluetoothHelper. The class keeps no state of
 * its own.
 */
package com.tuya.smart.common;

import com.tuya.sdk.ble.core.manager.DeviceScanCache;
import com.tuya.sdk.ble.core.manager.NormalBleConnectManager;
import com.tuya.sdk.blelib.connect.response.BleReadRssiResponse;
import com.tuya.smart.android.ble.ITuyaBleOperator;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.LeConnectResponse;
import com.tuya.smart.android.ble.api.LeConnectStatusResponse;
import com.tuya.smart.android.ble.api.ScanType;
import com.tuya.smart.android.ble.api.TyBleScanResponse;

/**
 * 负责蓝牙SDK与Tuya-Android SDK间相关service的转化
 */
public class TuyaBleOperator implements ITuyaBleOperator {
    @Override
    public void startLeScan(int timeOut, ScanType scanType, TyBleScanResponse tyBleScanResponse) {
        BleDeviceScanner.getInstance().startScan(timeOut, scanType, tyBleScanResponse);
    }

    @Override
    public void clearLeCache() {
        // Clears both the scan cache and the scanner's list of unbound devices, so neither keeps
        // entries from earlier scans.
        DeviceScanCache.INSTANCE.clearCache();
        BleDeviceScanner.getInstance().clearUnbindDevices();
    }

    @Override
    public void stopLeScan() {
        BleDeviceScanner.getInstance().stopScan();
    }

    @Override
    public void connectBleDevice(String mac, LeConnectResponse responseListener) {
        // The MAC string is the only handle passed for connect, status registration,
        // unregistration and disconnect.
        NormalBleConnectManager.INSTANCE.connectBleDevice(mac, responseListener);
    }

    @Override
    public void registerBleConnectStatus(String mac, LeConnectStatusResponse listener) {
        NormalBleConnectManager.INSTANCE.registerBleConnectStatus(mac, listener);
    }

    @Override
    public void unregisterBleConnectStatus(String mac) {
        NormalBleConnectManager.INSTANCE.unregisterBleConnectStatus(mac);
    }

    @Override
    public void disconnectBleDevice(String mac) {
        NormalBleConnectManager.INSTANCE.disconnectBleDevice(mac);
    }

    @Override
    public void readBluetoothRssi(String mac, final BleRssiListener listener) {
        // The result arrives through the response callback. Success means a code of exactly 0, so
        // code 0 with rssi -60 gives onResult(true, -60), and any other code gives false with
        // whatever rssi arrived. A null listener discards the result.
        BluetoothClientManager.getInstance().getClient().readRssi(mac, new BleReadRssiResponse() {
            @Override
            public void onResponse(int code, Integer o) {
                handleRssi(code, o);
            }

            public void handleRssi(int code, Integer rssi) {
                if (listener != null) {
                    listener.onResult(code == 0, rssi);
                }
            }

        });
    }


    @Override
    public boolean isBluetoothOpened() {
        return BluetoothHelper.isBluetoothEnabled();
    }

    @Override
    public boolean openBluetooth() {
        return BluetoothHelper.enableBluetooth();
    }

    @Override
    public boolean closeBluetooth() {
        return BluetoothHelper.disableBluetooth();
    }

    @Override
    public boolean isBleSupported() {
        return BluetoothHelper.isBleSupported();
    }

    @Override
    public int getBondState(String mac) {
        return BluetoothHelper.getBondState(mac);
    }
}
