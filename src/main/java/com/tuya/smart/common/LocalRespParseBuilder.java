/*
 * Fluent builder for parsing a local response from a device id, raw bytes, a cid, a key and a
 * DpValueChecker. build passes this builder to a LocalRespRequest and returns it as a
 * DpCallbackSubscriber, on which a DpCallback is then registered.
 */
package com.tuya.smart.common;

public class LocalRespParseBuilder {

    private static final String TAG = "TuyaLocalRespParseBuilder";

    private String devId;
    private byte[] data;
    private String cid;
    private String key;
    private DpValueChecker checker;

    public String getDevId() {
        return devId;
    }

    public byte[] getData() {
        return data;
    }

    public String getCid() {
        return cid;
    }

    public String getKey() {
        return key;
    }

    public LocalRespParseBuilder setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public LocalRespParseBuilder setData(byte[] data) {
        this.data = data;
        return this;
    }

    public LocalRespParseBuilder setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public LocalRespParseBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public LocalRespParseBuilder setChecker(DpValueChecker checker) {
        this.checker = checker;
        return this;
    }

    /**
     * Makes the same assignment as setChecker, but returns nothing, so it cannot be chained; it
     * replaces the checker on an existing builder.
     */
    public void updateChecker(DpValueChecker checker) {
        this.checker = checker;
    }

    public DpValueChecker getChecker() {
        return checker;
    }

    /**
     * Passes this builder itself, not copies of its fields, to the LocalRespRequest constructor.
     */
    public DpCallbackSubscriber build() {
        return new LocalRespRequest(this);
    }

}
