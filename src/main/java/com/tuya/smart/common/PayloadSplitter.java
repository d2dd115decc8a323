/*
 * Splits a payload into packets sized against CHUNK_SIZE, each starting with its sequence number
 * encoded by encodeLength. The first packet also carries the total length and a flag byte with
 * packetType in its upper four bits, and the room left after each header sets how much payload is
 * requested.
 */
package com.tuya.smart.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据拆包工具
 */
public class PayloadSplitter {
  public static final int CHUNK_SIZE = 20;

  public static byte[][] splitPayload(int packetType, byte[] payload, int payloadLength) {
    if (payload == null || payloadLength < 0) {
      return new byte[0][];
    }
    int length = payloadLength;
    // A payloadLength beyond the array is clamped to the array length.
    if (payload.length <= payloadLength) {
      length = payload.length;
    }
    byte[] newPayload = ByteArrayUtils.copySubRange(payload, 0, length);
    List<byte[]> packet = new ArrayList<>();
    int i = 0;
    int index = 0;
    // The body runs before the length test, so even a zero length builds a first packet.
    do {
      byte[] headerData = new byte[0];
      byte[] number = encodeLength(i);
      headerData = ByteArrayUtils.concat(headerData, number);
      if (i == 0) {
        number = encodeLength(length);
        headerData = ByteArrayUtils.concat(headerData, number);
        byte headerFlag = (byte) (packetType << 4);
        headerData = ByteArrayUtils.concat(headerData, new byte[] {headerFlag});
      }
      int writeLength = CHUNK_SIZE - headerData.length;
      byte[] temp = ByteArrayUtils.copySubRange(newPayload, index, writeLength);
      byte[] pkt = headerData;
      pkt = ByteArrayUtils.concat(pkt, temp);
      index = index + temp.length;
      packet.add(pkt);
      i++;
    } while (index < length);
    return ByteArrayUtils.toByteArrays(packet);
  }

  /**
   * Variable-length encoding with seven bits per byte, low group first, and the high bit set while
   * more bytes follow: 300 gives {0xAC, 0x02}, and 0 gives {0x00}.
   */
  private static byte[] encodeLength(int length) {
    byte[] encodedBytes = new byte[0];
    do {
      int digit = length % 128;
      length = length / 128;
      if (length > 0) {
        digit = digit | 0x80;
      }
      encodedBytes = ByteArrayUtils.concat(encodedBytes, new byte[] {(byte) digit});
    } while (length > 0);
    return encodedBytes;
  }

  public static void main(String[] args) {

  }
}
