package com.tuya.smart.common;

import com.tuya.sdk.tuyamesh.bean.CommandBean;

/**
 * Asks the proxy node for a group's members: Config SIG Model Subscription Get for the group.
 */
public class MeshQueryTask extends SplitCommandSender {
    private static final int SUBSCRIPTION_GET = 0x8029;

    public void start(String nodeMac, String appkey, MeshKeyInfo keyInfo, byte[] networkKey, byte[] groupAdd, DiscoveryCallback callback) {
        // The group address goes low byte first, with 0 as the high byte for a one-byte address:
        // {0xC0, 0x01} gives 01 C0.
        byte[] pdu = new byte[]{0x00, (byte) (SUBSCRIPTION_GET >> 8), (byte) SUBSCRIPTION_GET,
                groupAdd[groupAdd.length - 1], groupAdd.length > 1 ? groupAdd[groupAdd.length - 2] : 0};
        // Advanced even though this PDU carries no sequence, so the next MeshCommand gets a new
        // number.
        keyInfo.sequenceNumber++;
        sendSplitCommand(createCommand(nodeMac, pdu, CommandBean.CommandType.WRITE_NO_RESPONSE),
                MeshSecurityHolder.getInstance().getMtu(), callback);
    }
}
