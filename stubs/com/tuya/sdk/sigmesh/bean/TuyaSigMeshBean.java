// Stand-in for the SIG-mesh SDK: a mesh network the phone is part of: its id, app key and the node
// it is linked through.
package com.tuya.sdk.sigmesh.bean;

public class TuyaSigMeshBean {
    private final String meshId;
    private final String appkey;
    private ProvisionedMeshNode provisionedMeshNode;

    public TuyaSigMeshBean(String meshId, String appkey) {
        this.meshId = meshId;
        this.appkey = appkey;
    }

    public String getMeshId() { return meshId; }
    public String getAppkey() { return appkey; }
    public ProvisionedMeshNode getProvisionedMeshNode() { return provisionedMeshNode; }
    public void setProvisionedMeshNode(ProvisionedMeshNode node) { this.provisionedMeshNode = node; }
}
