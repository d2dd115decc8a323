package com.tuya.smart.common;

/**
 * Checksum of a command payload.
 */
public class ChecksumUtils {

    /**
     * The sum of the unsigned bytes, modulo 256; 0 for no payload.
     */
    public static int calculateChecksum(byte[] payload) {
        int sum = 0;
        if (payload != null) {
            for (byte b : payload) {
                sum += b & 0xFF;
            }
        }
        // {0xFF, 0x02} sums to 257, which gives 1. An empty payload also gives 0.
        return sum & 0xFF;
    }
}
