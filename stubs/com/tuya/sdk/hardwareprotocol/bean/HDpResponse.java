// Stand-in for the LAN hardware-protocol SDK: the dps a device on the local network reported.
package com.tuya.sdk.hardwareprotocol.bean;

import java.util.Map;

public class HDpResponse {
    private String devId;
    private String cid;
    private long t;
    private Map<String, Object> dps;

    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public long getT() { return t; }
    public void setT(long t) { this.t = t; }
    public Map<String, Object> getDps() { return dps; }
    public void setDps(Map<String, Object> dps) { this.dps = dps; }
}
