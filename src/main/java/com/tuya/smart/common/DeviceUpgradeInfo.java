/*
 * Mutable pairing of a device id with an upgrade status from
 * ITuyaDeviceUpgradeStatusCallback.UpgradeStatusEnum. Both values are set by the constructor, and
 * each can be replaced later through its setter.
 */
package com.tuya.smart.common;

import com.tuya.smart.home.sdk.callback.ITuyaDeviceUpgradeStatusCallback;

public class DeviceUpgradeInfo {
    private String devId;
    /**
     * Enum reference; it holds null if the constructor or the setter is given null.
     */
    private ITuyaDeviceUpgradeStatusCallback.UpgradeStatusEnum upgradeStatus;

    public DeviceUpgradeInfo(String devId, ITuyaDeviceUpgradeStatusCallback.UpgradeStatusEnum upgradeStatusEnum) {
        this.devId = devId;
        this.upgradeStatus = upgradeStatusEnum;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public ITuyaDeviceUpgradeStatusCallback.UpgradeStatusEnum getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(ITuyaDeviceUpgradeStatusCallback.UpgradeStatusEnum upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }
}
