package com.tuya.smart.common;

/**
 * Packs text of a 64-character alphabet at 6 bits a character: every 4 characters make 3 bytes,
 * big-endian. A 20-character uuid takes 15 bytes.
 */
public class SixBitCodec {
    /**
     * A character's index is its 6-bit value, so 'A' is 0 and '_' is 63. Reordering it changes
     * every encoding.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    /**
     * Decodes whole groups of 3 bytes; bytes left over (padding) are ignored.
     */
    public static String bytesToSixBitString(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        // Example: 17 bytes give 5 groups and 20 characters, and the last 2 bytes are dropped.
        for (int i = 0; i + 3 <= bytes.length; i += 3) {
            // The 0xFF masks stop negative bytes from spreading sign bits into the group.
            int group = (bytes[i] & 0xFF) << 16 | (bytes[i + 1] & 0xFF) << 8 | (bytes[i + 2] & 0xFF);
            // Shifts of 18, 12, 6 and 0 take characters from the high bits first.
            for (int shift = 18; shift >= 0; shift -= 6) {
                text.append(ALPHABET.charAt((group >> shift) & 0x3F));
            }
        }
        return text.toString();
    }

    /**
     * Encodes the text; its length must be a multiple of 4 and each character in the alphabet.
     */
    public static byte[] sixBitStringToBytes(String text) {
        // Empty text passes this check and gives an empty array.
        if (text.length() % 4 != 0) {
            throw new IllegalArgumentException("six-bit text must be a multiple of 4 characters: " + text);
        }
        byte[] bytes = new byte[text.length() / 4 * 3];
        for (int i = 0; i < text.length(); i += 4) {
            int group = 0;
            for (int j = 0; j < 4; j++) {
                int value = ALPHABET.indexOf(text.charAt(i + j));
                if (value < 0) {
                    throw new IllegalArgumentException("not a six-bit character: " + text.charAt(i + j));
                }
                // After four characters the group holds 24 bits. For example, "AAAB" is 0x000001,
                // which gives the bytes {00,00,01}.
                group = group << 6 | value;
            }
            int at = i / 4 * 3;
            bytes[at] = (byte) (group >> 16);
            bytes[at + 1] = (byte) (group >> 8);
            bytes[at + 2] = (byte) group;
        }
        return bytes;
    }
}
