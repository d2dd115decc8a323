/*
 * Callback receiving raw data bytes with source MAC, type and destination-UUID flag.
 */
package com.tuya.smart.common;

public interface DataReceiveListener {
    void onDataReceived(String srcMac, int type, boolean hasDestUuid, byte[] data);
}
