// Stand-in for the mesh SDK: a SIG-mesh device found by its service UUID, with its parsed advert.
package com.tuya.smart.android.blemesh.bean;

import com.tuya.sdk.sigmesh.bean.ScanRecord;

public class SigMeshSearchDeviceBean extends SearchDeviceBean {
    private ScanRecord scanRecordBean;

    public ScanRecord getScanRecordBean() { return scanRecordBean; }
    public void setScanRecordBean(ScanRecord scanRecordBean) { this.scanRecordBean = scanRecordBean; }
}
