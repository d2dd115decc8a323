package com.tuya.smart.common;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the devices behind the LAN gateways, kept while the hardware service runs.
 */
public class DeviceStore {
    private final List<DeviceStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceCacheListener> cacheListeners = new CopyOnWriteArrayList<>();
    private boolean started;

    public void start(Context context) {
        started = true;
    }

    /** Drops every listener. */
    public void stop(Context context) {
        started = false;
        stateListeners.clear();
        cacheListeners.clear();
    }

    public boolean isStarted() {
        return started;
    }

    public void addDeviceStateListener(DeviceStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeDeviceStateListener(DeviceStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addDeviceCacheListener(DeviceCacheListener listener) {
        cacheListeners.add(listener);
    }

    public void removeDeviceCacheListener(DeviceCacheListener listener) {
        cacheListeners.remove(listener);
    }
}
