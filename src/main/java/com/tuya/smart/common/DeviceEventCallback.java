/*
 * Reports one event for a device: its type, its payload and an online flag.
 */
package com.tuya.smart.common;

public interface DeviceEventCallback {
    void onEventChanged(String deviceId, String eventType, String eventPayload, boolean isOnline);
}
