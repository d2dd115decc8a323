package com.tuya.smart.common;

import java.nio.charset.StandardCharsets;

/**
 * Opens data a device sealed with the session key.
 */
public class CipherUtils {

    /**
     * AES-CBC with the key as IV, as BleAdvParser opens adverts; the zero padding is dropped.
     * Without a key, or when the data does not open, the result is empty. With hex set, the data
     * is hex text of the sealed bytes.
     */
    public static String decrypt(byte[] data, byte[] key, boolean hex) {
        // A key of any length other than 16 bytes gives an empty string before the data is even
        // read.
        if (data == null || key == null || key.length != 16) {
            return "";
        }
        byte[] sealed = hex ? HexByteUtils.hexToBytes(new String(data, StandardCharsets.US_ASCII)) : data;
        byte[] plain = AesCipher.decryptAes(key, key, sealed);
        // Data that does not open comes back as null here and becomes an empty string, the same as
        // a missing key.
        if (plain == null) {
            return "";
        }
        int end = plain.length;
        // Trailing zero bytes count as padding, so a plaintext that itself ends in zero bytes
        // loses them too.
        while (end > 0 && plain[end - 1] == 0) {
            end--;
        }
        return new String(plain, 0, end, StandardCharsets.UTF_8);
    }
}
