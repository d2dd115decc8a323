/*
 * Base for frame messages of type 0 with aid 0; subclasses supply handle and expose the inherited
 * payload field.
 */
package com.tuya.smart.common;

abstract class  BaseFrameMessage extends FrameMessage {
    abstract void handle();

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final int getAid() {
        return 0;
    }

    @Override
    public final byte[] getPayload() {
        return this.payload;
    }
}
