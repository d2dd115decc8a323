/*
 * Signals completion with no arguments, for callers that only need a done notice.
 */
package com.tuya.smart.common;

public interface DoneCallback {
    void onDone();
}
