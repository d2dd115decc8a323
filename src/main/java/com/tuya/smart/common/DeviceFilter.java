package com.tuya.smart.common;

import com.tuya.smart.sdk.bean.DeviceBean;

/**
 * Decides whether a device bean is accepted; virtual may be null, which counts as false.
 */
public interface DeviceFilter {

    boolean matchDevice(DeviceBean deviceBean, Boolean virtual);

    boolean isSupported(DeviceBean deviceBean);

    /**
     * Returns a Boolean, so a null result is possible, unlike matchDevice.
     */
    Boolean checkDevice(DeviceBean deviceBean, Boolean virtual);
}
