/*
 * Every operation that takes an IResultCallback reports the code DEVICE_OFFLINE with a message
 * naming devId, and does no work. Listener registration and onDestroy are empty, because there is
 * nothing to attach to or release.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IDeviceListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.enums.TYDevicePublishModeEnum;

import java.util.Map;

/**
 * The handle of a device that can't be reached: every call fails and no event comes.
 */
public class OfflineDevice implements ITuyaDevice {
    private static final String CODE = "DEVICE_OFFLINE";
    private final String devId;

    public OfflineDevice(String devId) {
        this.devId = devId;
    }

    /**
     * onError runs synchronously, on the caller's thread, before the operation returns. A null
     * callback is skipped, so such a call fails silently.
     */
    private void fail(IResultCallback callback) {
        if (callback != null) {
            callback.onError(CODE, "device " + devId + " can't be reached");
        }
    }

    /**
     * The listener is not stored, so unRegisterDevListener has nothing to undo and no events can
     * ever reach it.
     */
    @Override
    public void registerDeviceListener(IDeviceListener listener) {
    }

    @Override
    public void registerDevListener(IDevListener listener) {
    }

    @Override
    public void unRegisterDevListener() {
    }

    @Override
    public void publishDps(String dps, IResultCallback callback) {
        fail(callback);
    }

    @Override
    public void publishDps(String dps, TYDevicePublishModeEnum mode, IResultCallback callback) {
        fail(callback);
    }

    @Override
    public void publishCommands(Map<String, Object> commands, IResultCallback callback) {
        fail(callback);
    }

    @Override
    public void getDp(String dpId, IResultCallback callback) {
        fail(callback);
    }

    @Override
    public void renameDevice(String name, IResultCallback callback) {
        fail(callback);
    }

    /**
     * removeDevice and resetFactory fail like the other operations, so the device cannot be
     * removed or reset through this handle.
     */
    @Override
    public void removeDevice(IResultCallback callback) {
        fail(callback);
    }

    @Override
    public void resetFactory(IResultCallback callback) {
        fail(callback);
    }

    @Override
    public void onDestroy() {
    }
}
