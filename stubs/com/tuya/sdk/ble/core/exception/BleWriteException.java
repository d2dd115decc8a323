// Stand-in for the BLE SDK: an exception of the write queue.
package com.tuya.sdk.ble.core.exception;

public class BleWriteException extends Exception {
    public BleWriteException(String message) {
        super(message);
    }
}
