package com.tuya.smart.common;

/**
 * Adds a node's model to a group: Config Model Subscription Add.
 */
public class MeshCommandV2 extends MeshCommand {
    private static final int SUBSCRIPTION_ADD = 0x801B;

    public MeshCommandV2(byte[] nodeAdd, byte[] groupAdd, int modelId) {
        // Addresses are passed high byte first; MeshCommand reverses them.
        super(SUBSCRIPTION_ADD, nodeAdd, groupAdd, modelId);
    }
}
