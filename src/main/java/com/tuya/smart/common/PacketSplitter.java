/*
 * Splits a typed payload into packets of at most PACKET_LENGTH (20) bytes. Each packet starts with
 * its number in a 7-bit variable-length code, and the first also carries the payload length and a
 * byte holding the type in its high four bits.
 */
package com.tuya.smart.common;

import java.util.ArrayList;
import java.util.List;

/**
 *  协议分包工具类
 */
public class PacketSplitter {
    // 一次发送的最大消息长度
    public static final int PACKET_LENGTH = 0x14;

    /**
     * Null data or a negative length gives an empty array, length is capped at data.length, and
     * zero length still yields one header-only packet. For type 1 with 30 bytes, packet 0 has
     * header 00 1E 10 and 17 data bytes, and packet 1 has header 01 and the rest.
     */
    public static byte[][] split(int type, byte[] data, int length) {
        if (data != null && length >= 0) {
            if (data.length <= length) {
                length = data.length;
            }
            byte[] body = FrameByteUtils.subBytes(data, 0, length);
            List<byte[]> packetArray = new ArrayList<>();
            int packetIndex = 0;
            int offset = 0;

            do {
                byte[] bytes = FrameByteUtils.concat(new byte[0], encodeLength(packetIndex));
                // 首包额外携带总长度和类型
                if (packetIndex == 0) {
                    bytes = FrameByteUtils.concat(FrameByteUtils.concat(bytes, encodeLength(length)), new byte[]{(byte) (type << 4)});
                }
                // Content fills whatever room the header leaves in the 20 bytes.
                byte[] content = FrameByteUtils.subBytes(body, offset, PACKET_LENGTH - bytes.length);
                packetArray.add(FrameByteUtils.concat(bytes, content));
                offset += content.length;
                packetIndex++;
            } while (offset < length);
            return FrameByteUtils.toByteArrayArray(packetArray);
        }
        return new byte[0][];
    }

    // 变长编码：每字节7位，最高位表示后面还有字节
    private static byte[] encodeLength(int maxPacketId) {
        // Low seven bits come first, and the high bit is set while more bytes follow: 30 becomes
        // 1E, and 300 becomes AC 02.
        int i = maxPacketId;
        byte[] result = new byte[0];
        do {
            byte b = (byte) (i % 128);
            i /= 128;
            if (i > 0) {
                b = (byte) (b | 0x80);
            }
            result = FrameByteUtils.concat(result, new byte[]{b});
        } while (i > 0);
        return result;
    }

    public static void main(String[] args) {
    }
}
