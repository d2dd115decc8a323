/*
 * Declares connection state labels as strings and, separately, integer states 10, 11 and 12 for
 * pending, ready and failed.
 */
package com.tuya.smart.common;

public class ConnectState {
    public static final String CONNECTING_STATE = "CONNECTING";
    public static final String CONNECTED_STATE = "CONNECTED";
    public static final String CONNECT_BREAK_STATE = "CONNECT_BREAK";

    public static final int STATE_PENDING = 10;
    public static final int STATE_READY = 11;
    public static final int STATE_FAILED = 12;
}
