/*
 * Sends tag and field maps to a tracker service that is looked up once at construction, and labels
 * every send with a session id. Each of the three report methods uses a different send call on the
 * same tracker. Each one does nothing when that lookup returned null.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.MD5Util;

import java.util.Map;

public class EventReporter {
    private TemporaryCommandApi tracker;
    private String sessionId;
    private boolean enabled;
    private boolean debugMode;

    public EventReporter() {
        tracker = ServiceLocator.getService(TemporaryCommandApi.class);
        // Passing this puts this instance's class and identity hash, along with the construction
        // time, into the session id.
        sessionId = createSessionId(this);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void reportDefault(Map<String, Object> tags, Map<String, Object> fields) {
        // The field is copied into a local so that the null check and the call use the same
        // reference.
        TemporaryCommandApi tracker = this.tracker;
        if (tracker != null) {
            tracker.sendDeviceCommand("9bdc5e88ec8589fbe7fd49847ef5bc61", sessionId, tags, fields);
        }
    }

    public void report(Map<String, Object> tags, Map<String, Object> fields) {
        TemporaryCommandApi tracker = this.tracker;
        if (tracker != null) {
            tracker.sendCommand(sessionId, tags, fields);
        }
    }

    public void reportSecondary(Map<String, Object> tags, Map<String, Object> fields) {
        TemporaryCommandApi tracker = this.tracker;
        if (tracker != null) {
            tracker.sendCommandRaw(sessionId, tags, fields);
        }
    }

    /**
     * Builds a string such as "Foo@1a2b@<millis>" from the class name, hex hash and current time,
     * then hashes it; object must be non-null.
     */
    public static String createSessionId(Object object) {
        return MD5Util.md5AsBase64(object.getClass().getName() + "@" + Integer.toHexString(object.hashCode()) + "@" + System.currentTimeMillis());
    }
}
