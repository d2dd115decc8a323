package com.tuya.smart.common;

import java.nio.charset.Charset;

/**
 * Big- and little-endian conversions. The BE reads give 0 for null or short input, while
 * readInt32LEAt throws.
 */
public class ByteOrderUtils {

    private final static Charset charsetUtf8 = Charset.forName("UTF-8");

    /**
     * Reading a signed (negative) 16 bit value
     */
    public static int readInt16BE(byte[] bytes) {
        // A null or short array gives 0, which cannot be told apart from a real zero.
        if((null == bytes) || (bytes.length < 2)) {
            return 0;
        }
        // The cast to short sign-extends: {0xFF, 0xFE} gives -2, where readUInt16BE gives 65534.
        short value = (short)((((int)bytes[0] & 0xFF) << 8)
                | ((int)bytes[1] & 0xFF));
        return (int)value;
    }

    /**
     * Reading unsigned (positive) 16bit value
     */
    public static int readUInt16BE(byte[] bytes) {
        if((null == bytes) || (bytes.length < 2)) {
            return 0;
        }
        int result = ((((int)bytes[0] & 0xFF) << 8)
                | ((int)bytes[1] & 0xFF));
        return result;
    }

    /**
     * Read signed int from beginning of array
     */
    public static int readInt32BE(byte[] bytes) {
        if((null == bytes) || (bytes.length < 4)) {
            return 0;
        }
        // Only the first four bytes are read; any further bytes are ignored.
        int result = ((((int)bytes[0] & 0xFF) << 24)
                | (((int)bytes[1] & 0xFF) << 16)
                | (((int)bytes[2] & 0xFF) << 8)
                | ((int)bytes[3] & 0xFF));
        return result;
    }


    /**
     * Read signed integer from offset with little endian encoding
     */
    public static int readInt32LEAt(byte[] bytes, int offset) {
        // No bounds check: bytes.length must exceed offset + 3. {0x78, 0x56, 0x34, 0x12} at offset
        // 0 gives 0x12345678.
        return ((int)bytes[offset] & 0xFF)
                | (((int)bytes[offset+1] & 0xFF) << 8)
                | (((int)bytes[offset+2] & 0xFF) << 16)
                | (((int)bytes[offset+3] & 0xFF) << 24);
    }

    /**
     * Convert to String in Unicode encoding (UTF-8)
     */
    public static String bytesToUtf8String(byte[] array) {
        if(null == array ) {
            return null;
        }
        // Malformed UTF-8 becomes U+FFFD and does not throw.
        return new String(array,charsetUtf8);
    }
    /**
     * Convert back to byte[] in UTF-8 Unicode encoding
     */
    public static byte[] utf8StringToBytes(String string) {
        // A null string throws.
        return string.getBytes(charsetUtf8);
    }

    /**
     * Convert all values of the array to a hexadecimal string. No separators, always 2 characters per value.
     * [0x01,0xFF] becomes "01ff"
     */
    public static String bytesToHex(byte[] array) {
        StringBuilder result = new StringBuilder();
        if((null  == array) || (array.length <= 0)) {
            // Empty input gives null here, while ByteArrayHelper.toHexString gives "". The digits
            // come out in lower case.
            return null;
        }
        for (int i = 0; i < array.length; ++i ) {
            String item = Integer.toHexString(array[i] & 0xFF);
            if(item.length() < 2) {
                result.append(0);
            }
            result.append( item );
        }
        return result.toString();
    }

    /**
     * Expects an even length hexadecimal string without any separators
     */
    public static byte[] hexToBytes(String array) {
        if((null == array) || (array.equals(""))) {
            return null;
        }
        // Upper-casing lets lower-case digits match the table, so "1f" gives 0x1F.
        array = array.toUpperCase();
        // Odd length drops the last digit: "ABC" gives {0xAB}.
        byte result[]=new byte[array.length()/2];
        char enc[] = array.toCharArray();
        for(int i=0 ; i < result.length ; i++) {
            result[i] = (byte)((hexCharValue(enc[2*i])<<4) | (byte)hexCharValue(enc[2*i+1]));
        }
        return result;
    }

    private static byte hexCharValue(char c) {
        return (byte)("0123456789ABCDEF".indexOf(c));
    }

    public static void noOp(String[] args) {}

    public static byte[] intToBytes2BE(int value) {
        byte[] bytes = new byte[2];
        // assigning the bytes from the right hand side
        bytes[1] = (byte) ((value) & 0xFF);
        // 0x1234 gives {0x12, 0x34}; bits above 16 are dropped.
        bytes[0] = (byte) ((value >> 8) & 0xFF);
        return bytes;
    }


    /**
     * Convers an Int to a 2-byte array in little endian mode
     */
    public static byte[] intToBytes2LE(int value){
        byte[] value_byte = new byte[2] ;
        // 0x1234 gives {0x34, 0x12}, the reverse of intToBytes2BE.
        value_byte[0] = ((byte) (value & 0xFF));
        value_byte[1] = ((byte) ((value >> 8) & 0xFF));
        return value_byte;
    }

    /**
     * Convers an Int to a 4-byte array in little endian mode
     */
    public static byte[] intToBytes4LE(int value_data){
        byte[] result = new byte[4] ;
        // 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        result[0] = ((byte) (value_data & 0xFF));
        result[1] = ((byte) ((value_data >> 8) & 0xFF));
        result[2] = ((byte) ((value_data >> 16) & 0xFF));
        result[3] = ((byte) ((value_data >> 24) & 0xFF));
        return result;
    }

    /**
     * convers an Int to a 4-byte array in big endian mode
     */
    public static byte[] intToBytes4BE(int value_data){
        byte[] result = new byte[4] ;
        // 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
        result[0] = ((byte) ((value_data >> 24) & 0xFF));
        result[1] = ((byte) ((value_data >> 16) & 0xFF));
        result[2] = ((byte) ((value_data >> 8) & 0xFF));
        result[3] = ((byte) (value_data & 0xFF));
        return result;
    }
}
