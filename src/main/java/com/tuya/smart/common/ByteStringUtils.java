package com.tuya.smart.common;

/**
 * UTF-8 conversions for device data, and a check that decrypted bytes are text.
 */
public class ByteStringUtils {

    public static String bytesToUtf8String(byte[] bytes) {
        return HexByteUtils.bytesToUtf8String(bytes);
    }

    public static byte[] utf8ToBytes(String text) {
        return HexByteUtils.utf8StringToBytes(text);
    }

    /**
     * True when every byte is printable ASCII; false for null or empty data.
     */
    public static boolean isPrintable(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return false;
        }
        for (byte b : bytes) {
            // byte is signed, so 0x80 to 0xFF are negative and fail the first test. Tab and
            // newline fail too.
            if (b < 0x20 || b > 0x7E) {
                return false;
            }
        }
        return true;
    }
}
