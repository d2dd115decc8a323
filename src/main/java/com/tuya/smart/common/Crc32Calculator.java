package com.tuya.smart.common;

import java.util.zip.CRC32;

/**
 * CRC-32 of firmware and data-channel blocks.
 */
public class Crc32Calculator {

    /** The standard CRC-32 (as java.util.zip computes it) of the bytes, as an int. */
    public static int calculate(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        // The cast keeps all 32 bits. Checksums of 2^31 and above come out negative.
        return (int) crc.getValue();
    }
}
