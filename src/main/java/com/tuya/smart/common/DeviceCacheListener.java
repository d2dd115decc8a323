package com.tuya.smart.common;

/**
 * Told when the cached data of a device changes.
 */
public interface DeviceCacheListener {
    /**
     * Gets only the device id, not what changed.
     */
    void onDeviceCacheChanged(String devId);
}
