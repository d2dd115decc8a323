/*
 * Reports a device's new status string together with whether it is online.
 */
package com.tuya.smart.common;

public interface DeviceStatusCallback {
    void onStatusChanged(String deviceId, String status, boolean isOnline);
}
