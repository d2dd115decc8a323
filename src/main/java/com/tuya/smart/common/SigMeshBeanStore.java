/*
 * Storage contract for SigMeshBean records keyed by MAC address: bulk and single saves, lookups,
 * per-MAC status, label and type, removal, clearing, and recording mesh ids.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.bean.SigMeshBean;

import java.util.List;

public interface SigMeshBeanStore {

    List<SigMeshBean> getAll();

    SigMeshBean getBeanByMac(String mac);

    /**
     * Status comes before mac here, as with updateLabel.
     */
    void updateStatus(int status, String mac);

    void save(SigMeshBean bean);

    void saveAll(List<SigMeshBean> list);

    void clear();

    void updateLabel(int label, String mac);

    void remove(String mac);

    int getStatus(String mac);

    int getType(String mac);

    /** The phone's local id in the mesh it works in. */
    void setMeshInfo(String localId, String meshId);

}
