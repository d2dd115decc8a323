// Stand-in for the BLE SDK: one piece of a request, its data and declared length.
package com.tuya.sdk.ble.core.bean;

public class RequestPackage {
    private byte[] data;
    private int len;

    public RequestPackage(byte[] data, int len) {
        this.data = data;
        this.len = len;
    }

    public byte[] getData() {
        return data;
    }

    public int getLen() {
        return len;
    }
}
