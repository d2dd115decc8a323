package com.tuya.smart.common;

import com.tuya.sdk.sigmesh.bean.AccessMessage;

/**
 * Frame message backed by an access message; its aid comes from that message.
 */
public abstract class AidMessage extends FrameMessage {
    public AidMessage(AccessMessage message) {
        this.accessMessage = message;
    }

    protected abstract void handle();

    @Override
    public final int getType() {
        // Type 1 distinguishes aid-bearing frames from type 0 ones.
        return 1;
    }

    @Override
    public final int getAid() {
        // Requires a non-null access message from the constructor, or this throws.
        return this.accessMessage.getAid();
    }

    @Override
    public final byte[] getPayload() {
        return this.payload;
    }
}
