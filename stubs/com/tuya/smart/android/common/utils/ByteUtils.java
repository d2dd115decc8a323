// Stand-in for the smart-home SDK's byte helpers.
package com.tuya.smart.android.common.utils;

import java.io.ByteArrayOutputStream;

public final class ByteUtils {
    private ByteUtils() {
    }

    /** The arrays one after another; a null array adds nothing. */
    public static byte[] contact(byte[]... arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] array : arrays) {
            if (array != null) {
                out.write(array, 0, array.length);
            }
        }
        return out.toByteArray();
    }

    /** The low 16 bits, big-endian. */
    public static byte[] intToBytes2(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
