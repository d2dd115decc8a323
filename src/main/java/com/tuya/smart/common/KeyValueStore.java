/*
 * String key-value storage, writable as strings or as raw bytes.
 */
package com.tuya.smart.common;

public interface KeyValueStore {
    String getValue(String pKey);

    void putValue(String pKey, String pValue);

    void putBytes(String pKey, byte[] pValue);
}
