// Stand-in for the smart-home SDK: a mesh network's API, as far as the project calls it.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface ITuyaBlueMesh {
    /** Whether the node is reachable through the local mesh. */
    boolean getMeshDeviceLocalStatus(String meshId, String nodeId);

    /** Whether the cloud sees the mesh device online. */
    boolean getMeshDeviceCloudStatus(String meshId, String devId);

    /** The mesh's sub-device, or null when the mesh does not have it. */
    DeviceBean getMeshSubDevBean(String devId);

    void onDestroy();
}
