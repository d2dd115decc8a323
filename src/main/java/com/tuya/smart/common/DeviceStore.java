package com.tuya.smart.common;

import android.content.Context;

import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.smart.interior.event.DeviceUpdateEventModel;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the devices behind the LAN gateways, kept while the hardware service runs and
 * told of the device updates that the SDK's event bus carries.
 */
public class DeviceStore {
    /**
     * Copy-on-write, so a listener can add or remove itself while an event is being delivered.
     */
    private final List<DeviceStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceCacheListener> cacheListeners = new CopyOnWriteArrayList<>();
    private boolean started;

    public void start(Context context) {
        started = true;
        // While registered, the bus delivers DeviceUpdateEventModel events to onEventMainThread.
        TuyaSdk.getEventBus().register(this);
    }

    /** Drops every listener. */
    public void stop(Context context) {
        started = false;
        TuyaSdk.getEventBus().unregister(this);
        // Listeners added after this call stay until the next stop.
        stateListeners.clear();
        cacheListeners.clear();
    }

    /** Cache listeners hear every update; state listeners hear an info change (mode 2) with the cached online state. */
    public void onEventMainThread(DeviceUpdateEventModel eventModel) {
        String devId = eventModel.getDevId();
        // Cache listeners hear every update, before any state listener does.
        for (DeviceCacheListener listener : cacheListeners) {
            listener.onDeviceCacheChanged(devId);
        }
        // Only mode 2 reaches state listeners; other modes reach cache listeners only.
        if (eventModel.getMode() == 2) {
            DeviceBean bean = ModuleBusiness.INSTANCE.getDeviceBean(devId);
            // A device missing from the cache, or with a null online flag, counts as offline.
            boolean online = bean != null && Boolean.TRUE.equals(bean.getIsOnline());
            for (DeviceStateListener listener : stateListeners) {
                listener.onDeviceStateChanged(devId, online);
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The same listener added twice hears each change twice.
     */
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
