/*
 * Answers questions about one mesh's sub-devices from the shared device cache. A device counts
 * only when its mesh id equals the one given at construction.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;
import com.tuya.smart.sdk.bean.DeviceBean;

/**
 * One mesh network's devices, as the SDK's device cache knows them.
 */
public class BlueMeshApi implements ITuyaBlueMesh {
    private final String meshId;

    public BlueMeshApi(String meshId) {
        this.meshId = meshId;
    }

    @Override
    public DeviceBean getMeshSubDevBean(String devId) {
        DeviceBean device = ConnectionManager.getInstance().getDevice(devId);
        // A cached device that belongs to another mesh is returned as null, as if it were absent.
        return device != null && meshId.equals(device.getMeshId()) ? device : null;
    }

    @Override
    public boolean getMeshDeviceLocalStatus(String meshId, String nodeId) {
        return false;
    }

    @Override
    public boolean getMeshDeviceCloudStatus(String meshId, String devId) {
        DeviceBean device = getMeshSubDevBean(devId);
        // False when the device is missing or belongs to another mesh, and otherwise the cached
        // cloud-online flag.
        return device != null && device.isCloudOnline();
    }

    @Override
    public void onDestroy() {
    }
}
