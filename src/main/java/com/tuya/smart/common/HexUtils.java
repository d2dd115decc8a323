package com.tuya.smart.common;

/**
 * Bytes as hex text with a separator, such as a MAC address.
 */
public class HexUtils {

    /** Upper-case hex of each byte, joined with the separator: {0xAA, 0x01} and ":" give "AA:01". */
    public static String toHexString(byte[] bytes, String separator) {
        StringBuilder text = new StringBuilder();
        // An empty array gives "". A null array throws NullPointerException.
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                text.append(separator);
            }
            // & 0xFF keeps a negative byte to two digits: (byte) 0xAA gives AA, not FFFFFFAA.
            text.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return text.toString();
    }
}
