package com.tuya.smart.common;

import com.tuya.smart.android.ble.api.ConfigErrorBean;
import com.tuya.smart.sdk.bean.DeviceBean;

/**
 * Hears how pairing or connecting a BLE device goes.
 */
public interface ConfigStateListener {

    /** The device's link: "CONNECTING", "CONNECTED" or "CONNECT_BREAK". */
    void onStatusChanged(String uuid, String status);

    /**
     * Pairing or connecting ended well; the bean describes the device.
     */
    void onConfigSuccess(String uuid, DeviceBean deviceBean);

    /** The error bean is set only when the device is bound to another account. */
    void onConfigError(String devId, String uuid, String devName, String code, String msg, ConfigErrorBean errorBean);

    /**
     * isNormal tells whether the link ended normally.
     */
    void onDisconnected(String devId, String uuid, String devName, boolean isNormal);
}
