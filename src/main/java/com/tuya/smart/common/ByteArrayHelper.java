/*
 * Static helpers for raw byte arrays: little-endian packing of short, int and long values,
 * bounds-checked slicing and copying, trimming and left-padding, comparisons, and hex text
 * conversion. Many helpers treat null or empty arrays as ordinary input and return null, the
 * shared EMPTY array or the argument itself. copyFrom, copyRange, commonPrefixEquals,
 * trimTrailingZeros and bytesToString dereference their arrays directly instead.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.sdk.blelib.utils.WtUtil;

import java.util.Arrays;

public class ByteArrayHelper {

  /**
   * Shared zero-length array returned by nullToEmpty and by the trim helpers when no bytes are
   * left.
   */
  public static final byte[] EMPTY = new byte[0];

  public static final int MASK_BYTE = 0xFF;

  public static int unsigned(byte b) {
    return b & MASK_BYTE;
  }

  /**
   * Null and empty arrays count as all 0xFF because the loop runs zero times.
   */
  public static boolean isAllMaxByte(byte[] bytes) {
    int len = bytes != null ? bytes.length : 0;
    for (int i = 0; i < len; i++) {
      if (ByteArrayHelper.unsigned(bytes[i]) != 255) {
        return false;
      }
    }
    return true;
  }

  public static byte[] nullToEmpty(byte[] value) {
    if (value == null) {
      return EMPTY;
    }
    return value;
  }

  // little-endian
  public static byte[] intToBytes(int value) {
    // Byte i holds bits 8i to 8i+7, so 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
    byte[] data = new byte[4];
    for (int i = 0; i < 4; i++) {
      int offset = i * 8;
      data[i] = (byte) ((value >>> offset));
    }
    return data;
  }

  // little-endian
  public static byte[] longToBytes(long value) {
    byte[] data = new byte[8];
    for (int i = 0; i < 8; i++) {
      int offset = i * 8;
      data[i] = (byte) ((value >>> offset));
    }
    return data;
  }

  // little-endian
  public static byte[] shortToBytes(short value) {
    byte[] data = new byte[2];
    for (int i = 0; i < 2; i++) {
      int offset = i * 8;
      data[i] = (byte) ((value >>> offset));
    }
    return data;
  }

  /**
   * Copies source from sourceIndex onward into target starting at targetIndex, and stops without
   * error at the end of either array; a null array or a negative targetIndex makes it a no-op.
   */
  public static void copyInto(byte[] target, byte[] source, int targetIndex, int sourceIndex) {
    if (target == null || source == null) {
      return;
    }
    if (targetIndex < 0) {
      return;
    }
    for (int i = sourceIndex; i < source.length; i++) {
      if ((targetIndex) >= target.length) {
        break;
      }
      target[targetIndex] = source[i];
      targetIndex++;
    }
  }

  public static boolean commonPrefixEquals(byte[] a, byte[] b) {
    int prefixLength = Math.min(a.length, b.length);
    return prefixEquals(a, b, prefixLength);
  }

  /**
   * The same reference, including both null, counts as equal; an array shorter than len gives
   * false rather than a comparison of a shorter prefix.
   */
  public static boolean prefixEquals(byte[] first, byte[] second, int len) {
    if (first == second) {
      return true;
    }

    if (first == null || second == null) {
      return false;
    }

    if (first.length < len || second.length < len) {
      return false;
    }

    for (int i = 0; i < len; i++) {
      if (first[i] != second[i]) {
        return false;
      }
    }
    return true;
  }

  public static byte[] copyFrom(byte[] array, int offset) {
    return copyRange(array, offset, array.length - offset);
  }

  /**
   * endIndex is inclusive, so begin 1 and end 3 on a 5-byte array yield 3 bytes; any index outside
   * the array, or begin after end, returns null.
   */
  public static byte[] copySubRange(byte[] array, int beginIndex, int endIndex) {
    if (array == null) {
      return null;
    }
    if (beginIndex < 0 || beginIndex >= array.length || endIndex < 0 || endIndex >= array.length) {
      return null;
    }
    if (beginIndex > endIndex) {
      return null;
    }
    byte[] result = new byte[(endIndex - beginIndex) + 1];
    for (int i = beginIndex; i <= endIndex; i++) {
      result[i - beginIndex] = array[i];
    }
    return result;
  }

  public static byte[] trimLeading(byte[] array, byte value) {
    if (isEmpty(array)) {
      return array;
    }
    // Copies from the first byte that differs from value, so {0,0,5,0} with value 0 gives {5,0}.
    for (int i = 0; i < array.length; i++) {
      if (array[i] != value) {
        return copyFrom(array, i);
      }
    }
    return EMPTY;
  }

  /**
   * Right-aligns array in a new buffer of the given length and fills the front with padByte, so
   * {1,2} padded to length 4 gives {p,p,1,2}. An array already at least that long is returned as
   * it is, and null with a positive length yields all padding.
   */
  public static byte[] padLeft(byte[] array, int length, byte padByte) {
    int arrayLength = array != null ? array.length : 0;
    if (arrayLength >= length) {
      return array;
    }
    byte[] result = new byte[length];
    for (int i = (length - 1), j = arrayLength - 1; i >= 0; i--, j--) {
      if (j < 0) {
        result[i] = padByte;
      } else {
        result[i] = array[j];
      }
    }
    array = result;
    return array;
  }

  public static boolean arrayEquals(byte[] array1, byte[] array2) {
    if (array1 == null && array2 == null) {
      return true;
    } else if (array1 == null || array2 == null) {
      return false;
    }
    int len = array1.length;
    if (len != array2.length) {
      return false;
    }
    for (int i = 0; i < len; i++) {
      if (array1[i] != array2[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * An all-zero or empty input leaves i at -1, which gives a zero-length copy.
   */
  public static byte[] trimTrailingZeros(byte[] input) {
    int i = input.length - 1;
    for (; i >= 0; i--) {
      if (input[i] != 0) {
        break;
      }
    }
    return Arrays.copyOfRange(input, 0, i + 1);
  }

  public static byte[] trimTrailing(byte[] array, byte value) {
    if (isEmpty(array)) {
      return array;
    }
    for (int i = array.length - 1; i >= 0; i--) {
      if (array[i] != value) {
        return Arrays.copyOfRange(array, 0, i + 1);
      }
    }
    return EMPTY;
  }

  public static boolean isEmpty(byte[] array) {
    return array == null || array.length == 0;
  }

  /**
   * Parses pairs of hex digits, and an odd trailing digit is parsed alone, so "ABC" gives {0xAB,
   * 0x0C}. Non-hex characters make Integer.parseInt throw NumberFormatException.
   */
  public static byte[] hexToBytes(String hexStr) {

    int length = hexStr.length();

    byte[] bytes = new byte[(length + 1) / 2];

    for (int i = 0; i < length; i += 2) {
      String subStr = hexStr.substring(i, i + Math.min(2, length - i));
      bytes[i / 2] = (byte) Integer.parseInt(subStr, 16);
    }

    return bytes;
  }

  public static String toHexString(byte[] data) {
    StringBuilder sbuf = new StringBuilder();
    if (!isEmpty(data)) {
      for (int i = 0; i < data.length; i++) {
        sbuf.append(WtUtil.format("%02X", data[i]));
      }
    }
    return sbuf.toString();
  }

  public static byte[] copyRange(byte[] array, int start, int length) {
    byte[] result = new byte[length];
    System.arraycopy(array, start, result, 0, length);
    return result;
  }

  /**
   * Null or empty text yields 0 instead of throwing; other text must parse as a signed base-16
   * int, so "FFFFFFFF" throws.
   */
  public static int hexToInt(String string) {
    int intValue = 0;
    if (!TextUtils.isEmpty(string)) {
      intValue = Integer.parseInt(string, 16);
    }
    return intValue;
  }

  /**
   * Adds a leading zero to get an even digit count, so 0xABC gives "0abc"; digits are lowercase,
   * and negative values give eight digits.
   */
  public static String toHexPadded(int value) {
    String string = Integer.toHexString(value);
    if ((string.length() % 2) != 0) {
      string = "0" + string;
    }
    return string;
  }

  public static String bytesToString(byte[] bytes) {
    StringBuffer stringBuffer = new StringBuffer();
    char[] chars = new char[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      // Maps each byte to the char with the same unsigned value from 0 to 255, one char per byte,
      // with no charset decoding.
      chars[i] = (char) (bytes[i] & 0xFF);
    }
    stringBuffer.append(chars);
    return stringBuffer.toString();
  }
}
