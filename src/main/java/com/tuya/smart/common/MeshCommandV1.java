package com.tuya.smart.common;

/**
 * Removes a node's model from a group: Config Model Subscription Delete.
 */
public class MeshCommandV1 extends MeshCommand {
    private static final int SUBSCRIPTION_DELETE = 0x801C;

    /**
     * Addresses are passed high byte first; MeshCommand reverses them.
     */
    public MeshCommandV1(byte[] nodeAdd, byte[] groupAdd, int modelId) {
        super(SUBSCRIPTION_DELETE, nodeAdd, groupAdd, modelId);
    }
}
