package com.tuya.smart.common;

import java.util.List;

/**
 * Byte-array helpers for splitting payloads and mesh addresses, under the names their callers use.
 */
public class ByteArrayUtils {

    /**
     * Every method here only delegates, so their edge cases are those of FrameByteUtils and
     * HexByteUtils.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        return FrameByteUtils.concat(first, second);
    }

    /**
     * Up to length bytes from offset; shorter when the data ends first.
     */
    public static byte[] copySubRange(byte[] data, int offset, int length) {
        return FrameByteUtils.subBytes(data, offset, length);
    }

    /** The bytes of a hex string, such as a node address "0005". */
    public static byte[] toBytes(String hex) {
        return HexByteUtils.hexToBytes(hex);
    }

    /** A 2-byte big-endian address. */
    public static byte[] toBytes(int address) {
        return HexByteUtils.intToBytes2BE(address);
    }

    public static byte[][] toByteArrays(List<byte[]> arrays) {
        return FrameByteUtils.toByteArrayArray(arrays);
    }
}
