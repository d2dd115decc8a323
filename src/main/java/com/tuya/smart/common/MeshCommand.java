package com.tuya.smart.common;

import com.tuya.sdk.tuyamesh.bean.CommandBean;

import java.io.ByteArrayOutputStream;

/**
 * A configuration message to one mesh node: its access payload (opcode, element address, group
 * address, model id, little-endian as the mesh profile lays them out), sent through the proxy node
 * in segments. The network and transport layers are not modelled: the proxy PDU carries the
 * destination and the phone's sequence number before the payload, unencrypted.
 */
public abstract class MeshCommand extends SplitCommandSender {
    private static final int PROXY_NETWORK_PDU = 0x00;
    private final byte[] payload;

    protected MeshCommand(int opcode, byte[] nodeAdd, byte[] groupAdd, int modelId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Opcode high byte first. write(int) keeps only the low 8 bits, so 0x801B gives 80 1B.
        out.write(opcode >> 8);
        out.write(opcode);
        // Address bytes are reversed: {0x00, 0x05} is written as 05 00.
        writeLittleEndian(out, nodeAdd);
        writeLittleEndian(out, groupAdd);
        // A model id above 0xFFFF takes 4 bytes, others 2, low byte first: 0x1000 gives 00 10.
        int modelBytes = modelId > 0xFFFF ? 4 : 2;
        for (int i = 0; i < modelBytes; i++) {
            out.write(modelId >> (8 * i));
        }
        payload = out.toByteArray();
    }

    private static void writeLittleEndian(ByteArrayOutputStream out, byte[] address) {
        for (int i = address.length - 1; i >= 0; i--) {
            out.write(address[i]);
        }
    }

    public byte[] getPayload() {
        return payload;
    }

    /** Sends the message to the node through the proxy at nodeMac. */
    public void send(String nodeMac, MeshKeyInfo keyInfo, byte[] netKey, byte[] nodeAdd, byte[] devKey, DiscoveryCallback callback) {
        // Post-increment on the shared MeshKeyInfo, so each send uses a new number.
        int sequence = keyInfo.sequenceNumber++;
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(PROXY_NETWORK_PDU);
        // Only 24 bits are written: 0x012345 gives 01 23 45, and higher bits are dropped.
        pdu.write(sequence >> 16);
        pdu.write(sequence >> 8);
        pdu.write(sequence);
        // The destination goes as given, not reversed like the payload's addresses.
        pdu.write(nodeAdd, 0, nodeAdd.length);
        pdu.write(payload, 0, payload.length);
        CommandBean command = createCommand(nodeMac, pdu.toByteArray(), CommandBean.CommandType.WRITE_NO_RESPONSE);
        sendSplitCommand(command, MeshSecurityHolder.getInstance().getMtu(), callback);
    }
}
