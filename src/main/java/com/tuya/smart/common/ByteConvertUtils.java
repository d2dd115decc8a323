package com.tuya.smart.common;

/**
 * Conversions of mesh keys and addresses.
 */
public class ByteConvertUtils {

    /** The bytes of a hex string. */
    public static byte[] toBytes(String hex) {
        return HexByteUtils.hexToBytes(hex);
    }

    /** The last byte of an address, unsigned. */
    public static int getLastByte(byte[] address) {
        // An empty array throws. {0x00, 0xFF} gives 255.
        return address[address.length - 1] & 0xFF;
    }
}
