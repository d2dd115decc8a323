/*
 * Receives a boolean outcome, tagged with a string type, through a single callback.
 */
package com.tuya.smart.common;

public interface BooleanResultCallback {
    void onCallback(String type, boolean result);
}
