package com.tuya.smart.common;

import java.util.List;

/**
 * Byte-array helpers for frames and packets; most are HexByteUtils' under the names the callers
 * use.
 */
public class FrameByteUtils {

    public static byte[] concat(byte[] first, byte[] second) {
        // Kept under the name the frame code uses.
        return HexByteUtils.concatBytes(first, second);
    }

    public static byte[] concatAll(List<byte[]> arrays) {
        return HexByteUtils.concatAll(arrays);
    }

    /**
     * Up to length bytes from offset; shorter when the data ends first.
     */
    public static byte[] subBytes(byte[] data, int offset, int length) {
        return HexByteUtils.copyWithLength(data, offset, length);
    }

    /** One char per byte. */
    public static String bytesToLatin1String(byte[] bytes) {
        return HexByteUtils.bytesToLatinString(bytes);
    }

    /** The low 16 bits, big-endian. */
    public static byte[] shortToBytesBigEndian(int value) {
        return HexByteUtils.intToBytes2BE(value);
    }

    /** The CRC-32 of the bytes, unsigned. */
    public static long crc32(byte[] bytes) {
        // The mask reads the int's bits as unsigned; -1 becomes 4294967295.
        return Crc32Calculator.calculate(bytes) & 0xFFFFFFFFL;
    }

    public static byte[][] toByteArrayArray(List<byte[]> arrays) {
        // toArray sizes the result from the zero-length seed array.
        return arrays.toArray(new byte[0][]);
    }
}
