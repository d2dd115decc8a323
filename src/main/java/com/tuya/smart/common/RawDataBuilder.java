/*
 * Fluent builder for raw data made of bytes, an int type and a device id. build hands this builder
 * to a RawDataRequest and returns it typed as an HRequestSubscriber.
 */
package com.tuya.smart.common;

public class RawDataBuilder {

    private byte[] data;
    private int type;
    private String devId;

    public RawDataBuilder() {

    }

    public int getType() {
        return type;
    }

    public RawDataBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public String getDevId() {
        return devId;
    }

    public RawDataBuilder setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Stores the array reference itself, so later changes to the caller's array show through
     * getData.
     */
    public RawDataBuilder setData(byte[] data) {
        this.data = data;
        return this;
    }

    public HRequestSubscriber build() {
        return new RawDataRequest(this);
    }

}
