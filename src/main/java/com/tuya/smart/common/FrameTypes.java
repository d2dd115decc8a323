/*
 * Frame type codes built by prefixing "F0", giving "F004" and "F005".
 */
package com.tuya.smart.common;

public class FrameTypes {
    private static final String FRAME_PREFIX = "F0";
    public static final String FRAME_TYPE_F004 = FRAME_PREFIX + "04";
    public static final String FRAME_TYPE_F005 = FRAME_PREFIX + "05";
}
