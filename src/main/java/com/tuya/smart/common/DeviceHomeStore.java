package com.tuya.smart.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which home each device paired from this phone belongs to.
 */
public class DeviceHomeStore {
    private static final Map<String, Long> HOMES = new ConcurrentHashMap<>();

    public static void bindToHome(long homeId, String devId) {
        // Keyed by device; binding a device again moves it to the new home.
        HOMES.put(devId, homeId);
    }
}
