// Stand-in for the smart-home SDK: a LAN gateway and whether it is activated.
package com.tuya.smart.android.hardware.bean;

public class HgwBean {
    public String gwId;
    public String ip;
    public String version;
    public int active;

    public String getGwId() { return gwId; }
    public String getIp() { return ip; }
    public String getVersion() { return version; }
    public int getActive() { return active; }
}
