/*
 * Mutable, chainable holder for an outgoing packet's protocol, version, sequence number, local
 * key, message type, payload, topic and two int flags. Each setter returns this so calls can
 * chain. Nothing is validated, and the getters return what was set, or null, zero or -1 by
 * default.
 */
package com.tuya.smart.common;

public class PacketBuilder {
    private int protocol;
    private String version;
    /**
     * Reads as -1 until setSequenceNumber is called, unlike the other ints, which start at 0.
     */
    private int sequenceNumber = -1;
    private String localKey;
    private int messageType;
    private Object data;
    private String topicId;
    private int options;
    private int status;

    public String getTopicId() {
        return topicId;
    }

    public PacketBuilder setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }


    public Object getData() {
        return data;
    }

    public PacketBuilder setData(Object data) {
        this.data = data;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public PacketBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public PacketBuilder setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        return this;
    }

    public String getLocalKey() {
        return localKey;
    }

    public PacketBuilder setLocalKey(String localKey) {
        this.localKey = localKey;
        return this;
    }

    public int getProtocol() {
        return protocol;
    }

    public PacketBuilder setProtocol(int protocol) {
        this.protocol = protocol;
        return this;
    }

    public int getMessageType() {
        return messageType;
    }

    public PacketBuilder setMessageType(int messageType) {
        this.messageType = messageType;
        return this;
    }

    /**
     * setOptions and getOptions share the status field, so getOptions returns the value stored
     * here.
     */
    public PacketBuilder setOptions(int status) {
        this.status = status;
        return this;
    }

    public int getOptions() {
        return status;
    }

    /**
     * setStatus and getStatus share the options field.
     */
    public PacketBuilder setStatus(int status) {
        this.options = status;
        return this;
    }

    public int getStatus() {
        return options;
    }
}
