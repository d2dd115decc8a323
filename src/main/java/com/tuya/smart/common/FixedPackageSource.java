/*
 * Subclass of BaseFrameReceiver holding one byte array set by unpackFrame; readPacketBody returns
 * it only for frame 1, otherwise null.
 */
package com.tuya.smart.common;

public class FixedPackageSource extends BaseFrameReceiver {
    private byte[] data;


    public void unpackFrame(byte[] data) {
        this.data = data;
    }

    @Override
    byte[] readPacketBody(int framesNumber) {
        if (framesNumber != 1 || data == null) {
            return null;
        }
        return data;
    }
}
