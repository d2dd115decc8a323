/*
 * Lazily created singleton holding one BluetoothClient, built from the application context on the
 * first getInstance call. Because getInstance is synchronized, only one instance and one client
 * are made.
 */
package com.tuya.smart.common;

import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.smart.sdk.TuyaSdk;

public final class BluetoothClientManager {
    private static BluetoothClientManager instance;
    private BluetoothClient client;
    private BluetoothClientManager() {
        client = new BluetoothClient(TuyaSdk.getApplication());
    }
    public static synchronized BluetoothClientManager getInstance() {
        if (instance == null) {
            instance = new BluetoothClientManager();
        }
        return instance;
    }
    public BluetoothClient getClient() {
        return client;
    }
}
