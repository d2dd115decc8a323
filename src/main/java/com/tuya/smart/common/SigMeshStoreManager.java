/*
 * Keeps one process-wide map of SigMeshBean by MAC, plus the local id and mesh id last given to
 * setMeshInfo. SigMeshDelegate reads getMeshId from here to find its mesh in SigMeshBeanHolder.
 * Every lookup by MAC goes through getBeanByMac, so a null MAC gives null. The status and label
 * updates change the stored bean in place and do not put it again.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SIG-mesh devices the phone knows, by MAC, and the mesh it last worked in.
 */
public class SigMeshStoreManager implements SigMeshBeanStore {
    private static final SigMeshStoreManager INSTANCE = new SigMeshStoreManager();
    /**
     * ConcurrentHashMap takes no null keys or values, so save with a bean whose mac is null
     * throws; the null check in getBeanByMac keeps get from throwing the same way.
     */
    private final Map<String, SigMeshBean> beans = new ConcurrentHashMap<>();
    private String localId;
    private String meshId;

    public static SigMeshStoreManager getInstance() {
        return INSTANCE;
    }

    @Override
    public List<SigMeshBean> getAll() {
        // Returns a copy, so callers can change the list without touching the store; the order
        // follows the map, not the order of saving.
        return new ArrayList<>(beans.values());
    }

    @Override
    public SigMeshBean getBeanByMac(String mac) {
        return mac == null ? null : beans.get(mac);
    }

    @Override
    public void updateStatus(int status, String mac) {
        SigMeshBean bean = getBeanByMac(mac);
        if (bean != null) {
            bean.status = status;
        }
    }

    @Override
    public void save(SigMeshBean bean) {
        beans.put(bean.mac, bean);
    }

    @Override
    public void saveAll(List<SigMeshBean> list) {
        // A later bean with the same MAC replaces an earlier one, so the last one in the list
        // wins.
        for (SigMeshBean bean : list) {
            save(bean);
        }
    }

    @Override
    public void clear() {
        beans.clear();
    }

    @Override
    public void updateLabel(int label, String mac) {
        SigMeshBean bean = getBeanByMac(mac);
        if (bean != null) {
            bean.label = label;
        }
    }

    @Override
    public void remove(String mac) {
        beans.remove(mac);
    }

    /** -1 for a device the store does not have. */
    @Override
    public int getStatus(String mac) {
        SigMeshBean bean = getBeanByMac(mac);
        return bean == null ? -1 : bean.status;
    }

    /** -1 for a device the store does not have. */
    @Override
    public int getType(String mac) {
        SigMeshBean bean = getBeanByMac(mac);
        return bean == null ? -1 : bean.type;
    }

    /** The mesh the phone last worked in, or null. */
    public String getMeshId() {
        return meshId;
    }

    @Override
    public void setMeshInfo(String localId, String meshId) {
        this.localId = localId;
        this.meshId = meshId;
    }
}
