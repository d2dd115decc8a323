/*
 * Mutable fluent holder for the parts of a device frame: type, device id, payload, lpv, local key,
 * uid, sequence number and flags. Each setter returns this so calls can be chained. The filled
 * holder is what HgwManager.sendFrame takes together with an IResultCallback.
 */
package com.tuya.smart.common;

public class DeviceFrameBuilder {

    private int frameType;
    private String devId;
    /**
     * Typed as Object, so any value can be set; nothing in this class checks its type.
     */
    private Object data;
    private String lpv;
    private String localKey;
    private String uid;
    /**
     * The int fields default to 0 and the string fields to null until their setters are called.
     */
    private int seqNo;
    private int flags;

    /**
     * Leaves every field at its Java default; the chained setters fill them afterwards.
     */
    public DeviceFrameBuilder() {

    }

    public int getFrameType() {
        return frameType;
    }

    public DeviceFrameBuilder setFrameType(int frameType) {
        this.frameType = frameType;
        return this;
    }

    public String getDevId() {
        return devId;
    }

    public DeviceFrameBuilder setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public Object getData() {
        return data;
    }

    public DeviceFrameBuilder setData(Object data) {
        this.data = data;
        return this;
    }

    public String getLpv() {
        return lpv;
    }

    public DeviceFrameBuilder setLpv(String lpv) {
        this.lpv = lpv;
        return this;
    }

    public String getLocalKey() {
        return localKey;
    }

    public DeviceFrameBuilder setLocalKey(String localKey) {
        this.localKey = localKey;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public DeviceFrameBuilder setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public DeviceFrameBuilder setSeqNo(int seqNo) {
        this.seqNo = seqNo;
        return this;
    }

    public int getFlags() {
        return flags;
    }

    public DeviceFrameBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

}
