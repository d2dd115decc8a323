/*
 * Immutable record of a home id, a mesh id string and a boolean flag. The constructor takes them
 * in home, mesh, flag order.
 */
package com.tuya.smart.common;

public class MeshAddInfo {

    private final boolean meshAdd;
    private final long homeId;
    private final String meshId;

    public MeshAddInfo(long homeId, String meshId, boolean meshAdd) {
        this.meshAdd = meshAdd;
        this.homeId = homeId;
        this.meshId = meshId;
    }

    public long getHomeId() {
        return homeId;
    }

    public String getMeshId() {
        return meshId;
    }

    public boolean isMeshAdd() {
        return meshAdd;
    }
}
