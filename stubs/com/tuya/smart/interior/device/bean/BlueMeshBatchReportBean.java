// Stand-in for the smart-home SDK: a batch of dps a mesh device reported.
package com.tuya.smart.interior.device.bean;

public class BlueMeshBatchReportBean {
    public String devId;
    public String dps;
    public long time;
}
