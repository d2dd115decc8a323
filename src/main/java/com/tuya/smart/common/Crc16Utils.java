package com.tuya.smart.common;

/**
 * CRC-16 appended to frames.
 */
public class Crc16Utils {

    /**
     * CRC-16/MODBUS (polynomial 0xA001 reflected, initial 0xFFFF) of the bytes, 2 bytes big-endian.
     */
    public static byte[] crc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            // Only the low 8 bits enter, so negative bytes are not sign-extended.
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // crc stays within 16 bits, so two bytes hold it whole. Empty input gives 0xFFFF.
        return ByteOrderUtils.intToBytes2BE(crc);
    }
}
