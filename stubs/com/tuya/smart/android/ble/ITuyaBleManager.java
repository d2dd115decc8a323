// Stand-in for the BLE SDK: the BLE manager facade an app is handed.
package com.tuya.smart.android.ble;

import com.tuya.smart.android.ble.api.BleConnectStatusListener;
import com.tuya.smart.android.ble.api.BleLogCallback;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.ITuyaBleConfigListener;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;

import java.util.List;
import java.util.Map;

public interface ITuyaBleManager {
    void notifyNoneForScan();

    void addScanLinkTaskIds(String ids);

    void startBleConfig(long timeout, String uuid, Map<String, Object> params, ITuyaBleConfigListener listener);

    void stopBleConfig(String uuid);

    boolean isBleLocalOnline(String devId);

    String getDeviceAllDps(String devId);

    String scanFilter(byte[] scanRecord, String name, String address);

    void readBleRssi(String devId, BleRssiListener listener);

    void postDataChannel(String devId, String command, DataChannelListener listener);

    int getConfigDeviceFlag(String uuid);

    void registerBusinessLog(BleLogCallback callback);

    void unregisterBusinessLog(BleLogCallback callback);

    void startBleOta(String uuid, int type, String version, String path, OnBleUpgradeListener listener);

    void cancelBleOta(String devId);

    void registerDeviceConnectStatus(String uuid, BleConnectStatusListener listener);

    void unregisterDevcieConnectStatus(String uuid);

    void disconnectLinkedIds(List<String> linkedIds);
}
