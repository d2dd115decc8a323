/*
 * Receives a device result together with the task id it belongs to and the device's product bean.
 */
package com.tuya.smart.common;

import com.tuya.smart.interior.device.bean.DeviceRespBean;
import com.tuya.smart.sdk.bean.ProductBean;

public interface DeviceResponseCallback {
    /**
     * 设备回调
     */
    void onDeviceResult(long taskId, DeviceRespBean result, ProductBean productBean);
}
