/*
 * Picks a connection for a device ID: when both the stored device record and a registered
 * DeviceConnector exist, a Bluetooth product gets a dual Wi-Fi plus Bluetooth connection or a
 * Bluetooth-only one, and every other case returns an OfflineDevice.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

/**
 * 连接路由
 */
public class DeviceRouter {
    /**
     * 创建设备连接路由
     *
     * @param devId 设备ID
     * @return 设备连接
     */
    public static ITuyaDevice createDevice(String devId) {
        DeviceBean deviceBean = ConnectionManager.getInstance().getDevice(devId);
        DeviceConnector deviceConnector = ServiceLocator.getService(DeviceConnector.class);
        // A device unknown to ConnectionManager, or a missing connector service, falls back to
        // offline instead of failing.
        if (deviceBean == null || deviceConnector == null) {
            return new OfflineDevice(devId);
        }

        // 获取WiFi能力
        boolean isSupportWifi = deviceBean.getProductBean().hasWifi();
        // 带蓝牙的设备：同时支持WiFi则双连，否则只走蓝牙
        if (deviceBean.getProductBean().hasBluetooth()) {
            if (isSupportWifi) {
                return deviceConnector.createDualDevice(devId, deviceBean.getUuid());
            } else {
                return deviceConnector.createBleDevice(devId, deviceBean.getUuid());
            }
        }

        return new OfflineDevice(devId);
    }
}
