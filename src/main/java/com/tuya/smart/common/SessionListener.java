/*
 * Told when the session connects, and of each status change from an old status to a new one.
 */
package com.tuya.smart.common;

public interface SessionListener {
    void onConnected();

    void onStatusChanged(String oldStatus, String newStatus);
}
