package com.tuya.smart.common;

import com.tuya.sdk.sigmesh.bean.TuyaSigMeshBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mesh networks the phone is part of, by mesh id.
 */
public class SigMeshBeanHolder {
    private static final SigMeshBeanHolder INSTANCE = new SigMeshBeanHolder();
    private final Map<String, TuyaSigMeshBean> meshes = new ConcurrentHashMap<>();

    public static SigMeshBeanHolder getInstance() {
        return INSTANCE;
    }

    public void putBean(TuyaSigMeshBean bean) {
        // A bean with the same mesh id replaces the earlier one. A null mesh id throws
        // NullPointerException.
        meshes.put(bean.getMeshId(), bean);
    }

    /** The mesh, or null when the phone is not part of it. */
    public TuyaSigMeshBean getBean(String meshId) {
        // This check is needed because ConcurrentHashMap.get(null) throws.
        return meshId == null ? null : meshes.get(meshId);
    }
}
