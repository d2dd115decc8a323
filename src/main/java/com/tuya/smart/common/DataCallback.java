/*
 * Callback receiving a device's raw bytes with its type and online flag.
 */
package com.tuya.smart.common;

public interface DataCallback {

    void onData(String devId, int type, boolean online, byte[] data);
}
