package com.tuya.smart.common;

import com.tuya.sdk.hardwareprotocol.bean.HRequest;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns a dp command into a LAN request. The builder's topic is the device id, its type the
 * request and message type, its payload the params and its key the prefix key; the local key is
 * the device's, from the device cache. Each request takes the next sequence number.
 */
public abstract class RequestHandler {
    /**
     * One counter is shared by every handler in the process, so numbers are unique across devices.
     * The first request gets 1. It wraps to negative after Integer.MAX_VALUE.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    protected final String deviceId;
    protected final int requestType;
    protected final int messageType;
    protected final Object params;
    protected final String key;
    protected final String localKey;
    protected final int sequenceNumber;

    RequestHandler(DpCommandBuilder builder) {
        this.deviceId = builder.getTopic();
        this.requestType = builder.getType();
        // requestType and messageType always hold the same value.
        this.messageType = builder.getType();
        this.params = builder.getPayload();
        this.key = builder.getKey();
        DeviceBean device = ConnectionManager.getInstance().getDevice(deviceId);
        // The local key is null when the device is not in the cache, and subclasses must allow for
        // that.
        this.localKey = device == null ? null : device.localKey;
        this.sequenceNumber = SEQUENCE.incrementAndGet();
    }

    public String getDevId() {
        return deviceId;
    }

    public abstract void handle(RequestCallback<HRequest> callback);
}
