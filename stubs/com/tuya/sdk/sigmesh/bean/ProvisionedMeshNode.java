// Stand-in for the SIG-mesh SDK: the mesh node the phone is linked through.
package com.tuya.sdk.sigmesh.bean;

public class ProvisionedMeshNode {
    private final String nodeMac;

    public ProvisionedMeshNode(String nodeMac) {
        this.nodeMac = nodeMac;
    }

    public String getNodeMac() { return nodeMac; }
}
