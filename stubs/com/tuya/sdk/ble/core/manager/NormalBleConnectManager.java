// Stand-in for the BLE SDK: connecting plain BLE devices through the BLE client.
package com.tuya.sdk.ble.core.manager;

import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.sdk.blelib.connect.listener.BleConnectStatusListener;
import com.tuya.sdk.blelib.connect.options.BleConnectOptions;
import com.tuya.smart.android.ble.api.LeConnectResponse;
import com.tuya.smart.android.ble.api.LeConnectStatusResponse;
import com.tuya.smart.sdk.TuyaSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NormalBleConnectManager {
    public static final NormalBleConnectManager INSTANCE = new NormalBleConnectManager();

    private final BluetoothClient client = new BluetoothClient(TuyaSdk.getApplication());
    private final Map<String, BleConnectStatusListener> listeners = new ConcurrentHashMap<>();

    public void connectBleDevice(String mac, LeConnectResponse response) {
        client.connect(mac, new BleConnectOptions.Builder().build(), (code, profile) -> response.onResponse(mac, code));
    }

    public void registerBleConnectStatus(String mac, LeConnectStatusResponse listener) {
        BleConnectStatusListener status = listener::onConnectStatusChanged;
        listeners.put(mac, status);
        client.registerConnectStatusListener(mac, status);
    }

    public void unregisterBleConnectStatus(String mac) {
        BleConnectStatusListener status = listeners.remove(mac);
        if (status != null) {
            client.unregisterConnectStatusListener(mac, status);
        }
    }

    public void disconnectBleDevice(String mac) {
        client.disconnect(mac);
    }
}
