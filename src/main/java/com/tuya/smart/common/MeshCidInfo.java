/*
 * Immutable pairing of a mesh id with its cids, held as one string rather than a list.
 */
package com.tuya.smart.common;

public class MeshCidInfo {

    private final String meshId;
    private final String cids;

    public MeshCidInfo(String meshId, String cids) {
        this.meshId = meshId;
        this.cids = cids;
    }

    public String getMeshId() {
        return meshId;
    }

    public String getCids() {
        return cids;
    }
}
