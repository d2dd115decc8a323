package com.tuya.smart.common;

/**
 * Told when a device behind a LAN gateway goes online or offline.
 */
public interface DeviceStateListener {
    /**
     * online comes from the cached device, and a device missing from the cache reports false.
     */
    void onDeviceStateChanged(String devId, boolean online);
}
