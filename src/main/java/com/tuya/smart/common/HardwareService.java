/*
 * Interface through which the app reaches LAN gateways: it lists, adds and removes them, sends
 * data through them, and registers listeners for gateways, their links and the devices behind
 * them.
 */
package com.tuya.smart.common;

import android.content.Context;

import com.tuya.smart.android.hardware.bean.HgwBean;

import java.util.List;

/**
 * The LAN gateways of the home and the devices behind them.
 */
public interface HardwareService {

    void start(Context context);

    /**
     * The callback hears whether the data was sent or why it was not.
     */
    void sendData(String deviceId, int dps, byte[] value, HgwDataCallback callback);

    void removeHgw(String id);

    /** The gateway with that id, or null. */
    HgwBean getHgw(String devId);

    List<HgwBean> getHgwList();

    void addHgw(HgwBean hgwBean);

    void addDeviceStateListener(DeviceStateListener listener);

    void removeDeviceStateListener(DeviceStateListener listener);

    void addHgwListener(HgwListener listener);

    void removeHgwListener(HgwListener listener);

    void addHgwConnectListener(HgwConnectListener listener);

    void removeHgwConnectListener(HgwConnectListener listener);

    void addDeviceCacheListener(DeviceCacheListener listener);

    void removeDeviceCacheListener(DeviceCacheListener listener);

    void stop(Context context);

    void destroy(Context context);
}
