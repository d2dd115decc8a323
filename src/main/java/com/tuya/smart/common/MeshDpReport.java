/*
 * Immutable record of one mesh dp report: mesh id, cid, device id, an int type, and dps as a
 * single string.
 */
package com.tuya.smart.common;

public class MeshDpReport {

    private final String meshId;
    private final String cid;
    private final int type;
    private final String dps;
    private final String devId;

    /**
     * The parameter order is meshId, cid, devId, type, dps, which differs from the order the
     * fields are declared in.
     */
    public MeshDpReport(String meshId, String cid, String devId, int type, String dps) {
        this.meshId = meshId;
        this.cid = cid;
        this.type = type;
        this.dps = dps;
        this.devId = devId;
    }

    public String getMeshId() {
        return meshId;
    }

    public String getCid() {
        return cid;
    }

    public int getType() {
        return type;
    }

    public String getDps() {
        return dps;
    }

    public String getDevId() {
        return devId;
    }
}
