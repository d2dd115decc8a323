// Stand-in for the BLE SDK: one piece of a request, its data and declared length.
package com.tuya.sdk.ble.core.bean;

public class RequestPackage {
    private final byte[] data;
    private final int len;

    public RequestPackage(byte[] data) {
        this.data = data;
        this.len = data.length;
    }

    /** A piece of len zero bytes, to be filled. */
    public RequestPackage(int len) {
        this(new byte[len]);
    }

    public byte[] getData() {
        return data;
    }

    public int getLen() {
        return len;
    }
}
