// Stand-in for the BLE SDK: an exception of the write queue.
package com.tuya.sdk.ble.core.exception;

public class BleLevelException extends Exception {
    public BleLevelException(String message) {
        super(message);
    }
}
