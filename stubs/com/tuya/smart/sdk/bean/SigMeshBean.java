// Stand-in for the smart-home SDK: a SIG-mesh device the phone knows, by its MAC.
package com.tuya.smart.sdk.bean;

public class SigMeshBean {
    public String mac;
    public String devId;
    public int status;
    public int label;
    public int type;
}
