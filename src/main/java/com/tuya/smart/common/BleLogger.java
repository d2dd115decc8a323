package com.tuya.smart.common;

import com.tuya.smart.android.ble.api.BleLogCallback;
import com.tuya.smart.android.common.utils.L;

/**
 * The BLE business log: each line is logged and handed to the callback that the app registered,
 * if any.
 */
public class BleLogger {
    public static final BleLogger INSTANCE = new BleLogger();
    /**
     * The same object as INSTANCE under a second name.
     */
    public static final BleLogger logger = INSTANCE;

    /**
     * volatile, so a callback set on one thread is seen by logging on another.
     */
    private volatile BleLogCallback callback;

    public void setCallback(BleLogCallback callback) {
        this.callback = callback;
    }

    /** A line tagged with a schedule name or a device address. */
    public void log(String tag, String msg) {
        L.d(tag, msg);
        // The callback is read once into a local, so a concurrent setCallback(null) between the
        // check and the call cannot cause a NullPointerException.
        BleLogCallback current = callback;
        if (current != null) {
            current.onLog(tag, msg);
        }
    }

    /** A line of a device's firmware upgrade. */
    public void logOta(String mac, String msg) {
        // The mac is the tag, so OTA lines group with that device's other lines.
        log(mac, "[ota] " + msg);
    }

    /** A line of what was written to a device. */
    public void write(String mac, String msg) {
        log(mac, "[write] " + msg);
    }
}
