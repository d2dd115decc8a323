// Stand-in for the BLE SDK's key-value store, kept in memory.
package com.tuya.sdk.ble.core.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataKV {
    public static final DataKV INSTANCE = new DataKV();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public void saveV(String key, String value) {
        values.put(key, value);
    }

    public String getV(String key, String defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }
}
