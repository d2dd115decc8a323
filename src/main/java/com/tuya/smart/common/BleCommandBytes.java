/*
 * Static factories for small byte arrays that start with a type byte; each call returns a new
 * array.
 */
package com.tuya.smart.common;

public class BleCommandBytes {

    private BleCommandBytes() {

    }

    public static byte[] getTypeZeroPrefix() {
        return new byte[] {0x00, 0x54, 0x59};
    }

    public static byte[] getTypeNinePrefix() {
        return new byte[] {0x09, 0x54, 0x59};
    }

    public static byte[] getTypeSixPayload(int temperatureUnit) {
        // The cast keeps only the low eight bits of the int, so 256 becomes 0 and 300 becomes 44.
        return new byte[] {0x06, (byte) temperatureUnit};
    }

    public static byte[] getTypeEightPayload(int ability) {
        return new byte[] {0x08, (byte) ability};
    }

}
