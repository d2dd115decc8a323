/*
 * Each static method passes its tag and message straight to a level method of L: d and debug both
 * go to L.d, i and info both go to L.i, e goes to L.e and warn goes to L.w.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.L;

/**
 * Log facade of the mesh and standard-conversion code, over the SDK logger.
 */
public class Logger {

    public static void d(String tag, String msg) {
        L.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        L.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        L.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        L.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        L.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        L.w(tag, msg);
    }
}
