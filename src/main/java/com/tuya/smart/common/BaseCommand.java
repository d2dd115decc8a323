package com.tuya.smart.common;

/**
 * A vendor command for a mesh node: its opcode, payload limit, request and response codes, and
 * the checksum of its payload.
 */
public abstract class BaseCommand {
    protected final int opCode;
    protected final int maxPayloadSize;
    protected final int requestCode;
    /**
     * payload and checksum stay mutable, and nothing here computes the checksum.
     */
    protected byte[] payload;
    protected int checksum;
    private final int responseCode;

    protected BaseCommand(int opCode, int maxPayloadSize, int requestCode, int responseCode, byte[] payload) {
        this.opCode = opCode;
        this.maxPayloadSize = maxPayloadSize;
        this.requestCode = requestCode;
        this.responseCode = responseCode;
        this.payload = payload;
    }

    /**
     * Each subclass defines the wire layout. Nothing here checks the payload against
     * maxPayloadSize.
     */
    public abstract byte[] encode();

    public int getOpCode() {
        return opCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
