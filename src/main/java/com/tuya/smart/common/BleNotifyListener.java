/*
 * Callback pair for a device's data-point strings and disconnect notices.
 */
package com.tuya.smart.common;

public interface BleNotifyListener {
    void onDpStatus(String dps);

    void onDisconnect();
}
