package com.tuya.smart.common;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Makes the intended use of methods more explicit (eg like reading signed or unsigned value).
 *
 * Readers that get a null or too short array return 0.
 */
public class HexByteUtils {

    private final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Turns array of bytes into string
     * @param buf	Array of unsigned bytes to display.
     */
    public static String bytesToSpacedHex(byte[] buf) {

        // Null or empty input gives "". Otherwise each byte becomes two uppercase digits joined by
        // '-', giving 3n - 1 chars. Example: {0x0A, 0xFF} gives "(0x) 0A-FF".
        if (buf == null || buf.length == 0) return "";
        char[] chars = new char[3 * buf.length - 1];
        for (int i = 0; i < buf.length; i++) {
            int c = buf[i] & 0xFF;
            chars[i*3] = hexDigits[c >>> 4];
            chars[i*3+1] = hexDigits[c & 0x0F];
            if (i == buf.length - 1) continue;
            chars[i*3+2] = '-';
        }
        return "(0x) " +new String(chars);
    }

    /**
     * Characters outside 0-9A-F give -1, so callers uppercase the text first.
     */
    private static byte hexCharValue(char c) {
        return (byte)("0123456789ABCDEF".indexOf(c));
    }
    /**
     * Convert a byte[] to a hex string
     */
    public static String bytesToHex(byte[] array) {
        // The output is lowercase with no separators. Unlike bytesToSpacedHex, it returns null for
        // null or empty input. Example: {0x0A, 0xFF} gives "0aff".
        StringBuilder result = new StringBuilder("");
        if((array == null) || (array.length <= 0)) {
            return null;
        }
        for (int i = 0; i < array.length; ++i ) {
            String item = Integer.toHexString(array[i] & 0xFF);
            // toHexString drops leading zeros, so values below 0x10 are padded to two digits here.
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
        // Null or "" gives null. For odd lengths the last character is ignored, so "ABC" gives
        // {0xAB}.
        if((array == null) || (array.equals(""))) {
            return null;
        }
        array = array.toUpperCase();
        byte result[]=new byte[array.length()/2];
        char enc[] = array.toCharArray();
        for(int i=0 ; i < result.length ; i++) {
            result[i] = (byte)((hexCharValue(enc[2*i])<<4) | (byte)hexCharValue(enc[2*i+1]));
        }
        return result;
    }

    /**
     * Converts to a string, where each 8 bit value is a Unicode character<br>
     * This method will create a string in UTF-16 encoding - but NO characters will be combined.
     */
    public static String bytesToLatinString(byte[] array) {
        StringBuffer result  = new StringBuffer();
        // Null input throws. Each byte maps to one char from 0 to 255, so latinStringToBytes
        // restores it exactly.
        char[] chars = new char[array.length];
        for(int i=0; i< array.length; i++) {
            chars[i] = (char)(array[i] & 0xFF);
        }
        result.append(chars);
        return result.toString();
    }
    /**
     * Takes a String created with bytesToLatinString and turns in back into a byte[]
     */
    public static byte[] latinStringToBytes(String string) {
        // Only the low 8 bits of each char are kept, so chars above 0xFF do not round-trip.
        byte[] result = new byte[string.length()];
        for(int i=0;i<string.length();i++) {
            result[i] = (byte)string.charAt(i);
        }
        return result;
    }

    private final static Charset utf8Charset = Charset.forName("UTF-8");
    /**
     * Creates a String from an array of 8-Bit byte values<br>
     * The result will be encoded using using the UTF-8 Unicode Standard. Note
     * that different Unicode characters will be present using either one or two
     * (or more) bytes depending on their value.
     */
    public static String bytesToUtf8String(byte[] array) {
        if(array == null) {
            return null;
        }
        // Malformed UTF-8 sequences are replaced, not rejected.
        return new String(array,utf8Charset);
    }
    /**
     * Converts a String containing Unicode characters into a byte[]<br>
     * The String will be interpreted as a UTF-8 Unicode byte stream and will
     * take a variable number of bytes depending on the character and encoding
     * used.
     */
    public static byte[] utf8StringToBytes(String string) {
        return string.getBytes(utf8Charset);
    }

    /**
     * Reads signed big-endian: {0x01, 0xA2} gives 418 and {0xFF} gives -1. More than 4 bytes keep
     * only the low 32 bits. Null or empty gives 0.
     */
    public static int bytesToBigInteger(byte[] array) {
        int result = 0;
        if(array == null || array.length == 0) {
            return 0;
        }
        result = new BigInteger(array).intValue();
        return result;
    }

    /**
     * Reading an unsigned 16 bit value as big endian
     */
    public static int readUInt16BE(byte[] bytes) {
        if((bytes == null) || (bytes.length < 2)) {
            return 0;
        }
        // {0x12, 0x34} gives 0x1234. Only the first two bytes are read.
        return ((((int)bytes[0] & 0xFF) << 8)
                | ((int)bytes[1] & 0xFF));
    }
    /**
     * Read signed integer from offset bytes as big endian
     */
    public static int readInt32BE(byte[] bytes, int offset) {
        if((bytes == null) || (bytes.length < (offset + 4 ))) {
            return 0;
        }
        // The top byte carries the sign: FF FF FF FE gives -2.
        return ((((int)bytes[offset] & 0xFF) << 24)
                | (((int)bytes[offset+1] & 0xFF) << 16)
                | (((int)bytes[offset+2] & 0xFF) << 8)
                | ((int)bytes[offset+3] & 0xFF));
    }
    /**
     * Reading an unsigned 16 bit value as little endian
     */
    public static int readUInt16LE(byte[] bytes) {
        if((bytes == null) || (bytes.length < 2)) {
            return 0;
        }
        // {0x34, 0x12} gives 0x1234.
        return (((int)bytes[1] & 0xFF) << 8) | ((int)bytes[0] & 0xFF);
    }
    /**
     * Read signed integer from offset with little endian encoding
     */
    public static int readInt32LEAt(byte[] bytes, int offset) {
        if((bytes == null) || (bytes.length < (offset + 4 ))) {
            return 0;
        }
        return ((int)bytes[offset] & 0xFF)
                | (((int)bytes[offset+1] & 0xFF) << 8)
                | (((int)bytes[offset+2] & 0xFF) << 16)
                | (((int)bytes[offset+3] & 0xFF) << 24);
    }
    /**
     * Append one array to another
     */
    public static byte[] concatBytes(byte[] array1, byte[] array2) {
        // Both arrays must be non-null.
        byte[] concArray = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, concArray, 0,array1.length);
        System.arraycopy(array2, 0, concArray, array1.length,array2.length);
        return concArray;
    }
    /**
     * Concatenate all the arrays in a list
     */
    public static byte[] concatAll(List<byte[]> arrayArr) {
        if (arrayArr == null) {
            return null;
        }
        // Every element must be non-null. An empty list gives an empty array.
        int targetLength = 0;
        for (int i = 0;i < arrayArr.size(); i++) {
            targetLength += arrayArr.get(i).length;
        }
        byte[] concArray = new byte[targetLength];
        int nowPosition = 0;
        for (int i = 0; i < arrayArr.size(); i++) {
            System.arraycopy(arrayArr.get(i), 0, concArray, nowPosition, arrayArr.get(i).length);
            nowPosition += arrayArr.get(i).length;
        }
        return concArray;
    }

    /**
     * Copy the range [start, end) into a new array, clamping both bounds to the array.
     */
    public static byte[] copyRangeClamped(byte[] array, int start, int end) {
        byte[] result = null;
        if(array == null) {
            return null;
        }
        // Both bounds are clamped. Example: length 5 with range [2, 10) gives bytes 2-4. The
        // clamped end must not be below the clamped start.
        if(array.length <= end){
            end = array.length;
        }

        if(start > array.length) {
            start = array.length;
        }
        if(start <= 0) {
            start = 0;
        }
        result = new byte[end-start];
        System.arraycopy(array, start, result,0,end-start);
        return result;
    }

    /**
     * Copy up to len bytes starting from the given position<br>
     * If the array is not long enough the result is shorter than len
     */
    public static byte[] copyWithLength(byte[] array, int start, int len) {
        byte[] result = null;
        if(array == null) {
            return null;
        }

        // Example: length 5, start 3, len 10 gives 2 bytes. A start past the end gives an empty
        // array.
        if(start > array.length) {
            start = array.length;
        }
        int copylen = array.length - start;
        if(copylen > len) {
            copylen = len;
        }
        result = new byte[copylen];
        System.arraycopy(array, start, result,0,copylen);
        return result;
    }

    /**
     * Split array into chunks of certain length
     *
     * @return  [[chunk size],[chunk size],...,[chunk size]]
     */
    public static byte[][] splitIntoChunks(byte[] array, int chunk_len) {
        byte[][] result = null;
        int source_len = 0;
        int tube_len = 0;
        int complement = 0;

        if(array == null) {
            return null;
        }
        source_len = array.length;
        // chunk_len must be positive; zero divides by zero. Example: 10 bytes with chunk 4 give
        // chunks of 4, 4 and 2.
        tube_len = source_len / chunk_len + ((source_len % chunk_len == 0)?0:1);
        result = new byte[tube_len][];
        for (int i = 0; i < tube_len; i ++) {
            complement = (source_len > chunk_len? chunk_len : source_len);
            result[i] = new byte[complement];
            System.arraycopy(array, i * chunk_len, result[i], 0, complement);
            source_len -= chunk_len;
        }
        return result;
    }
    /**
     * Reverse all the bytes in an array.
     */
    public static byte[] reverseBytes(byte[] srcArray) {
        byte[] result = null;
        int seq = 0;
        if(srcArray == null) {
            return null;
        }
        int temp = srcArray.length;
        result = new byte[temp];
        // Example: 01 02 03 becomes 03 02 01.
        while(--temp >= 0) {
            result[temp] = srcArray[seq];
            seq++;
        }
        return result;
    }

    public static byte[] copyFromOffset(byte[] data, int offset) {
        // No clamping: an offset outside the array throws.
        return copyRange(data, offset, data.length - offset);
    }
    public static byte[] copyRange(byte[] data, int offset, int len) {
        byte[] result = new byte[len];
        System.arraycopy(data, offset, result,0, len);
        return result;
    }

    /**
     * Conversion to 2 bytes in big endian
     */
    public static byte[] intToBytes2BE(int value) {
        byte[] bytes = new byte[2];
        // assigning the bytes from the right hand side
        bytes[1] = (byte) ((value) & 0xFF);
        // Only the low 16 bits are kept: 0x12345 gives {0x23, 0x45}.
        bytes[0] = (byte) ((value >> 8) & 0xFF);
        return bytes;
    }
    /**
     * convers an Int to a 4-byte array in big endian mode
     */
    public static byte[] intToBytes4BE(int value_data){
        byte[] result = new byte[4] ;
        result[0] = ((byte) ((value_data >> 24) & 0xFF));
        result[1] = ((byte) ((value_data >> 16) & 0xFF));
        result[2] = ((byte) ((value_data >> 8) & 0xFF));
        result[3] = ((byte) (value_data & 0xFF));
        return result;
    }

    /**
     * Convers an Int to a 4-byte array in little endian mode
     */
    public static byte[] intToBytes4LE(int value_data){
        byte[] result = new byte[4] ;
        result[0] = ((byte) (value_data & 0xFF));
        result[1] = ((byte) ((value_data >> 8) & 0xFF));
        result[2] = ((byte) ((value_data >> 16) & 0xFF));
        result[3] = ((byte) ((value_data >> 24) & 0xFF));
        return result;
    }
    /**
     * Convers an Int to a 2-byte array in little endian mode
     */
    public static byte[] intToBytes2LE(int value){
        byte[] value_byte = new byte[2] ;
        value_byte[0] = ((byte) (value & 0xFF));
        // Only the low 16 bits are kept: 0x1234 gives {0x34, 0x12}.
        value_byte[1] = ((byte) ((value >> 8) & 0xFF));
        return value_byte;
    }
}
