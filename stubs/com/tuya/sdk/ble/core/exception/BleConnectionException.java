// Stand-in for the BLE SDK: an exception of the write queue.
package com.tuya.sdk.ble.core.exception;

public class BleConnectionException extends Exception {
    public BleConnectionException(String message) {
        super(message);
    }
}
