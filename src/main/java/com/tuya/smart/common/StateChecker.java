/*
 * Write hooks for CommandQueue: onBeforeWrite runs once per request, then one packet write runs
 * per chunk.
 */
package com.tuya.smart.common;

import java.util.UUID;

public interface StateChecker {
    void onBeforeWrite();
    boolean writePacket(UUID serviceUuid, UUID wchUuid, byte[] data);
    boolean writePacketAcked(UUID serviceUuid, UUID wchUuid, byte[] data);
}
