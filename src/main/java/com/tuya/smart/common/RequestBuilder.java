/*
 * Chainable holder for a device request's payload, version, device id, local key and frame type.
 * Each setter returns this, nothing is validated, and unset fields read as null, or as 0 for
 * frameType.
 */
package com.tuya.smart.common;

public class RequestBuilder {
    /**
     * Any object is accepted; its type is left to whoever reads it.
     */
    private Object data;
    private String version;
    private String deviceId;
    private String localKey;
    private int frameType;

    public int getFrameType() {
        return frameType;
    }

    public RequestBuilder setFrameType(int frameType) {
        this.frameType = frameType;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public RequestBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public Object getData() {
        return data;
    }

    public RequestBuilder setData(Object data) {
        this.data = data;
        return this;
    }

    public RequestBuilder setLocalKey(String localKey) {
        this.localKey = localKey;
        return this;
    }

    public String getLocalKey() {
        return localKey;
    }

    public RequestBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getVersion() {
        return version;
    }
}
