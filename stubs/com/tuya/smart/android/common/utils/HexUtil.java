// Stand-in for the smart-home SDK's hex helper.
package com.tuya.smart.android.common.utils;

public final class HexUtil {
    private HexUtil() {
    }

    /** "0a1b" gives {0x0A, 0x1B}. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
