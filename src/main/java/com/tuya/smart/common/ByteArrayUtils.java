package com.tuya.smart.common;

import java.util.List;

/**
 * Byte-array helpers for splitting payloads, under the names their callers use.
 */
public class ByteArrayUtils {

    public static byte[] concat(byte[] first, byte[] second) {
        return ByteUtils2.concat(first, second);
    }

    /**
     * Up to length bytes from offset; shorter when the data ends first.
     */
    public static byte[] copySubRange(byte[] data, int offset, int length) {
        return ByteUtils2.subBytes(data, offset, length);
    }

    public static byte[][] toByteArrays(List<byte[]> arrays) {
        return ByteUtils2.toByteArrayArray(arrays);
    }
}
