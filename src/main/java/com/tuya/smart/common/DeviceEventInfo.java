/*
 * Immutable record of one device event: the device id, an Integer timestamp, and the event type
 * and event data as strings. All four fields are final and set only by the constructor.
 */
package com.tuya.smart.common;

public class DeviceEventInfo {
    private final String devId;
    /**
     * Boxed Integer, so a null timestamp is possible and is returned unchanged by the getter.
     */
    private final Integer timestamp;
    private final String eventType;
    private final String eventData;

    public DeviceEventInfo(String devId, Integer timestamp, String eventType, String eventData) {
        this.devId = devId;
        this.timestamp = timestamp;
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public String getDevId() {
        return devId;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventData() {
        return eventData;
    }
}
