/*
 * Tests single low bits of an int flag field: each method masks the argument with 1, 2, 4 or 8 and
 * reports whether the masked result is nonzero.
 */
package com.tuya.smart.common;

public class BitFlags {

    public static boolean isBit0Set(int flags) {
        return (flags & BIT0) > 0;
    }

    public static boolean isBit1Set(int flags) {
        return (flags & BIT1) > 0;
    }

    public static boolean isBit3Set(int flags) {
        return (flags & BIT3) > 0;
    }

    private static final int BIT2 = 4;
    private static final int BIT1 = 2;
    private static final int BIT0 = 1;
    private static final int BIT3 = 8;

    public static boolean isBit2Set(int flags) {
        return (flags & BIT2) > 0;
    }

}
