/*
 * Holds one string key for putting or reading an intent extra.
 */
package com.tuya.smart.common;

public class ForegroundServiceConstants {

    public static final String FOREGROUND_EXTRA_KEY = "intent_service_foreground";
}
