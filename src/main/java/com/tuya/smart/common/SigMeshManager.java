/*
 * Holds one instance and passes each SigMeshApi call, plus the mesh id and key getters, straight
 * to a SigMeshDelegate it owns, returning the delegate's result unchanged. The private constructor
 * and package-private getInstance mean that code outside the package can neither create nor fetch
 * it, so every caller works through the same delegate.
 */
package com.tuya.smart.common;

import com.tuya.sdk.sigmesh.bean.TuyaSigMeshBean;
import com.tuya.smart.android.blemesh.bean.MeshClientStatusEnum;
import com.tuya.smart.sdk.bean.SigMeshBean;

/**
 * Single instance that forwards every SIG Mesh call to its delegate.
 */
public final class SigMeshManager implements SigMeshApi {

    /**
     * Built when the class is initialized, so getInstance needs no locking and returns this same
     * object on every call.
     */
    private static final SigMeshManager INSTANCE = new SigMeshManager();
    private final SigMeshDelegate delegate = new SigMeshDelegate();

    static SigMeshManager getInstance() {
        return INSTANCE;
    }

    private SigMeshManager() {
    }

    @Override
    public void sendCommand(SigMeshBean meshBean, SigMeshCallback callback) {
        delegate.sendCommand(meshBean, callback);
    }

    @Override
    public void sendCommandWithTimeout(SigMeshBean meshBean, long timeoutMs, SigMeshCallback callback) {
        // The timeout is passed through in milliseconds without any range check at this level.
        delegate.sendCommandWithTimeout(meshBean, timeoutMs, callback);
    }

    @Override
    public void connect() {
        delegate.connect();
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public MeshClientStatusEnum getStatus() {
        return delegate.getStatus();
    }

    public String getMeshId() {
        return delegate.getMeshId();
    }

    public String getMeshKey() {
        return delegate.getMeshKey();
    }

    /**
     * Result callback for mesh commands.
     */
    public interface SigMeshCallback {
        void onSuccess(TuyaSigMeshBean meshBean);
        void onFailure(String code, String error);
    }
}
