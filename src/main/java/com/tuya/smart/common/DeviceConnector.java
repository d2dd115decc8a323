package com.tuya.smart.common;

import com.tuya.smart.android.ble.ITuyaBleManager;
import com.tuya.smart.sdk.api.ITuyaDevice;

/**
 * Hands out handles for devices reached over BLE, and the BLE manager.
 */
public interface DeviceConnector {

    /**
     * The BLE manager itself, not a handle for one device.
     */
    ITuyaBleManager getBleApi();

    /** A handle for a device reached over Wi-Fi and BLE. */
    ITuyaDevice createDualDevice(String devId, String uuid);

    /** A handle for a device reached over BLE only. */
    ITuyaDevice createBleDevice(String devId, String uuid);
}
