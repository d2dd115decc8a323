package com.tuya.smart.common;

/**
 * Bytes as readable hex for logs.
 */
public class HexFormatter {

    /** Upper-case hex bytes joined with '-', as HexByteUtils.bytesToSpacedHex gives them. */
    public static String toHexDashedString(byte[] bytes) {
        // Delegates, so both give the same text for the same bytes.
        return HexByteUtils.bytesToSpacedHex(bytes);
    }
}
