package com.tuya.smart.common;

import com.tuya.sdk.sigmesh.bean.AccessMessage;

/**
 * A mesh frame message: its type, application key id and payload.
 */
public abstract class FrameMessage {
    /**
     * Protected, for subclasses to fill.
     */
    protected AccessMessage accessMessage;
    protected byte[] payload;

    public abstract int getType();

    public abstract int getAid();

    public abstract byte[] getPayload();
}
