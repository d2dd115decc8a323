// Stand-in for the smart-home SDK: a mesh network's API, as far as the project calls it.
package com.tuya.smart.sdk.api.bluemesh;

public interface ITuyaBlueMesh {
    /** Whether the node is reachable through the local mesh. */
    boolean getMeshDeviceLocalStatus(String meshId, String nodeId);

    /** Whether the cloud sees the mesh device online. */
    boolean getMeshDeviceCloudStatus(String meshId, String devId);
}
