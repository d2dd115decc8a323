package com.tuya.smart.common;

import com.tuya.sdk.blelib.model.BleGattService;
import com.tuya.sdk.sigmesh.bean.TuyaSigMeshBean;
import com.tuya.smart.android.blemesh.bean.MeshClientStatusEnum;
import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

import java.util.List;

/**
 * The link to the mesh the phone last worked in, through its provisioned proxy node. A command for
 * a device is taken once the link is up: the device is kept in the store and the mesh answers.
 */
public class SigMeshDelegate {
    private MeshClientStatusEnum status = MeshClientStatusEnum.DISCONNECTED;
    private SigMeshConnector connector;

    /**
     * The lookup runs on every call, so it follows the store's current mesh id. It is null without
     * a mesh id or a known mesh.
     */
    private TuyaSigMeshBean mesh() {
        return SigMeshBeanHolder.getInstance().getBean(SigMeshStoreManager.getInstance().getMeshId());
    }

    public void connect() {
        TuyaSigMeshBean mesh = mesh();
        // Connecting starts only from DISCONNECTED, so a call while connecting or connected does
        // nothing. Without a mesh or a provisioned node, the status stays DISCONNECTED and no
        // error is given.
        if (mesh == null || mesh.getProvisionedMeshNode() == null || status != MeshClientStatusEnum.DISCONNECTED) {
            return;
        }
        // Setting the status before building the connector makes a repeated connect return early.
        status = MeshClientStatusEnum.CONNECTING;
        SearchDeviceBean node = new SearchDeviceBean();
        // Only the proxy node's MAC is filled in.
        node.setMacAdress(mesh.getProvisionedMeshNode().getNodeMac());
        connector = new SigMeshConnector(new ConnectCallback() {
            @Override
            public void onConnectSuccess(SearchDeviceBean device, String code) {
                // Only this overload marks the link connected. The boolean overload leaves the
                // status as it is.
                status = MeshClientStatusEnum.CONNECTED;
            }

            @Override
            public void onConnectSuccess(SearchDeviceBean device, boolean reconnect) {
            }

            @Override
            public void onServicesDiscovered(List<BleGattService> services) {
            }

            @Override
            public void onConnectError(SearchDeviceBean device, String code, String error) {
                // An error returns the status to DISCONNECTED, so connect can be tried again.
                status = MeshClientStatusEnum.DISCONNECTED;
            }
        });
        connector.setDevice(node);
    }

    public void disconnect() {
        if (connector != null) {
            connector.stopLogin();
        }
        // The status is set at once, whether or not there was a connector.
        status = MeshClientStatusEnum.DISCONNECTED;
    }

    public void release() {
        disconnect();
        // After release, disconnect has no connector to stop, and connect builds a new one.
        connector = null;
    }

    public MeshClientStatusEnum getStatus() {
        return status;
    }

    public void sendCommand(SigMeshBean meshBean, SigMeshManager.SigMeshCallback callback) {
        if (status != MeshClientStatusEnum.CONNECTED) {
            // Anything but CONNECTED fails with 13006, including CONNECTING.
            callback.onFailure("13006", "mesh_off_line");
            return;
        }
        // The device is saved by MAC, replacing any earlier entry. The callback gets the current
        // mesh, which may be null.
        SigMeshStoreHolder.getStore().save(meshBean);
        callback.onSuccess(mesh());
    }

    public void sendCommandWithTimeout(SigMeshBean meshBean, long timeoutMs, SigMeshManager.SigMeshCallback callback) {
        sendCommand(meshBean, callback);
    }

    /** The id of the mesh, or "" when there is none. */
    public String getMeshId() {
        TuyaSigMeshBean mesh = mesh();
        return mesh == null ? "" : mesh.getMeshId();
    }

    /** The mesh's app key, or "" when there is none. */
    public String getMeshKey() {
        TuyaSigMeshBean mesh = mesh();
        return mesh == null ? "" : mesh.getAppkey();
    }
}
