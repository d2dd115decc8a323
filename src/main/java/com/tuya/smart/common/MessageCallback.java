/*
 * Delivers a message notification that carries only its type as a string.
 */
package com.tuya.smart.common;

public interface MessageCallback {
    void onMessage(String msgType);
}
