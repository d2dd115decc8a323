/*
 * Joins a gateway manager and a device store behind one HardwareService, and each instance creates
 * its own pair. Gateway lookup, sending, adding and removing, plus the gateway and connect
 * listeners, go to HardwareGatewayManager. Device state and cache listeners go to DeviceStore. The
 * start, stop and destroy calls drive both objects together and always touch the gateway manager
 * first.
 */
package com.tuya.smart.common;

import android.content.Context;

import com.tuya.smart.android.hardware.bean.HgwBean;

import java.util.List;

public class HardwareServiceImpl implements HardwareService {

    private static final String TAG = "TuyaHardwareServiceImpl";
    private HardwareGatewayManager hgwManager = new HardwareGatewayManager();
    private DeviceStore deviceStore = new DeviceStore();

    @Override
    public void start(Context context) {
        hgwManager.init(context);
        deviceStore.start(context);
    }

    /**
     * Forwards the device id, dp number and raw bytes unchanged. The outcome arrives through the
     * callback rather than as a return value.
     */
    @Override
    public void sendData(String deviceId, int dps, byte[] value, HgwDataCallback resultCallback) {
        if (hgwManager != null) {
            hgwManager.sendData(deviceId, dps, value, resultCallback);
        }
    }

    @Override
    public void removeHgw(String id) {
        hgwManager.removeHgw(id);
    }

    @Override
    public HgwBean getHgw(String deviceId) {
        return hgwManager.getHgw(deviceId);
    }

    @Override
    public List<HgwBean> getHgwList() {
        return hgwManager.getHgwList();
    }

    @Override
    public void addHgw(HgwBean hgwBean) {
        hgwManager.addHgw(hgwBean);
    }

    @Override
    public void addDeviceStateListener(DeviceStateListener listener) {
        deviceStore.addDeviceStateListener(listener);
    }

    @Override
    public void removeDeviceStateListener(DeviceStateListener listener) {
        deviceStore.removeDeviceStateListener(listener);
    }

    @Override
    public void addHgwListener(HgwListener listener) {
        hgwManager.addHgwListener(listener);
    }

    @Override
    public void removeHgwListener(HgwListener listener) {
        hgwManager.removeHgwListener(listener);
    }

    @Override
    public void addHgwConnectListener(HgwConnectListener listener) {
        hgwManager.addHgwConnectListener(listener);
    }

    @Override
    public void removeHgwConnectListener(HgwConnectListener listener) {
        hgwManager.removeHgwConnectListener(listener);
    }

    @Override
    public void addDeviceCacheListener(DeviceCacheListener listener) {
        deviceStore.addDeviceCacheListener(listener);
    }

    @Override
    public void removeDeviceCacheListener(DeviceCacheListener listener) {
        deviceStore.removeDeviceCacheListener(listener);
    }

    /**
     * Pairs with start: the manager is released and the store stopped, in the same order that
     * start set them up.
     */
    @Override
    public void stop(Context context) {
        hgwManager.release(context);
        deviceStore.stop(context);
    }

    /**
     * Unlike stop, calls destroy rather than release on the gateway manager, but stops the device
     * store the same way.
     */
    @Override
    public void destroy(Context context) {
        hgwManager.destroy(context);
        deviceStore.stop(context);
    }
}
