package com.tuya.smart.common;

import com.tuya.smart.android.blemesh.bean.MeshClientStatusEnum;
import com.tuya.smart.sdk.bean.SigMeshBean;

/**
 * The phone's link to its SIG mesh: connect, send commands, know its state.
 */
public interface SigMeshApi {

    void sendCommand(SigMeshBean meshBean, SigMeshManager.SigMeshCallback callback);

    /**
     * timeoutMs is in milliseconds, as its name says.
     */
    void sendCommandWithTimeout(SigMeshBean meshBean, long timeoutMs, SigMeshManager.SigMeshCallback callback);

    void connect();

    void disconnect();

    void release();

    MeshClientStatusEnum getStatus();
}
