/*
 * Fluent builder for a dp command: type, topic, payload, retry, timeout, path and key. Setters
 * return this for chaining. build wraps the builder in a DpCommandRequest exposed only as an
 * HRequestRegistrar, on which a caller subscribes a RequestCallback for the HRequest.
 */
package com.tuya.smart.common;

public class DpCommandBuilder {

    private int type;
    private String topic;
    private Object payload;
    /**
     * retry and timeout stay 0 if their setters are never called.
     */
    private int retry;
    private int timeout;
    private String path;
    private String key;

    public DpCommandBuilder() {

    }

    public int getType() {
        return type;
    }

    public DpCommandBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public String getTopic() {
        return topic;
    }

    public DpCommandBuilder setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public Object getPayload() {
        return payload;
    }

    public DpCommandBuilder setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public String getPath() {
        return path;
    }

    public DpCommandBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public String getKey() {
        return key;
    }

    public DpCommandBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public int getRetry() {
        return retry;
    }

    public DpCommandBuilder setRetry(int retry) {
        this.retry = retry;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    public DpCommandBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Passes this builder itself, not copies of its fields, to the DpCommandRequest constructor
     * and returns the result typed only as HRequestRegistrar.
     */
    public HRequestRegistrar build() {
        return new DpCommandRequest(this);
    }

}
