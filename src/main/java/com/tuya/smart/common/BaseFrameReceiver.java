/*
 * Reassembles a packet that arrives split across several frames and hands the joined bytes to a
 * subclass-chosen body reader. Each receiveData call passes one frame to unpackFrame, which
 * appends the frame's payload to frames and counts its bytes against the total length announced by
 * the frame with index 0. Only when that count meets the total exactly does receiveData join the
 * frames and parse them. The fields lastIndex, maxLength, receivedLength, frames and version carry
 * state between calls, so the frames of one packet must be fed in rising index order, starting
 * with index 0.
 */
package com.tuya.smart.common;

import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFrameReceiver {
    private static final String TAG = "BaseReceiver";

    private final int RESULT_COMPLETE = 0;
    private final int RESULT_WAIT_NEXT = 1;

    private final int RESULT_ERROR = 2;
    private final int RESULT_OVERFLOW = 3;

    /**
     * Progress of the packet being assembled. These values are reset only when a frame with index
     * 0 arrives.
     */
    private int lastIndex = 0;
    private int maxLength = 0;
    private int receivedLength = 0;

    private List<byte[]> frames = new ArrayList<>();
    /**
     * Taken from the high nibble of the version byte in the first frame.
     */
    private int version;

    /**
     * 接收指令数据
     *
     * @param receiveData 接收到的帧数据
     * @return 总体解析结果
     */
    public Ret receiveData(byte[] receiveData) {
        int status = unpackFrame(receiveData);
        if (status == RESULT_COMPLETE) {
            L.w(TAG, "parseDataReceived: MTP_OK start parse");
            Ret ret = new Ret();
            ret.version = version;
            ret.raw = FrameByteUtils.concatAll(frames);
            if (ret.raw != null && ret.raw.length != 0) {
                // The first byte of the joined data selects the packet type. If the join is empty,
                // parsing is skipped and a Ret with no parsed body is returned.
                int packetType = ret.raw[0] & 0xff;
                byte[] data = readPacketBody(packetType);
                ret.parse(data);
            }
            return ret;
        } else if (status == RESULT_WAIT_NEXT) {
            L.d(TAG, "parseDataReceived: wait for next frame");
        } else {
            L.e(TAG, "parseDataReceived: something wrong");
        }
        // Waiting, malformed, out-of-order and overflowing frames all end here with null.
        return null;
    }

    /**
     * Supplies the bytes that Ret.parse reads for the given packet type. Only the type is passed,
     * not the joined data.
     */
    abstract byte[] readPacketBody(int packetType);

    private int unpackFrame(byte[] data) {
        if (data == null || data.length == 0) {
            return RESULT_ERROR;
        }

        /* Header part: frame index as 7-bit varint, at most 4 bytes */
        int headerEnd = 0;
        int index = 0;
        // Each header byte contributes 7 bits, low bits first; a clear top bit ends the field. For
        // example, 0x81 0x01 gives 1 + (1<<7) = 129. Reaching 4 bytes, or the end of the data,
        // with no end byte is an error.
        for (; headerEnd < 4 && headerEnd < data.length; headerEnd++) {
            byte temp = data[headerEnd];
            index |= (temp & 0x7F) << (headerEnd * 7);
            if (((temp >> 7) & 0x1) == 0)
                break;
        }
        if (headerEnd == 4 || headerEnd == data.length) {
            return RESULT_ERROR;
        }

        // For frames other than the first, the payload starts right after the header.
        int lengthPos = headerEnd + 1;
        if (index == 0) {
            /* first frame: total length as 7-bit varint, then version byte */
            int length = 0;
            // The length field reads at most four bytes after the header. Example frame 00 05 10
            // AA BB CC DD EE: index 0, length 5, the version byte 0x10 gives version 1, and the
            // five bytes from position 3 complete the packet.
            for (; lengthPos <= headerEnd + 4 && lengthPos < data.length; lengthPos++) {
                byte temp = data[lengthPos];
                length |= (temp & 0x7F) << ((lengthPos - 1 - headerEnd) * 7);
                if (((temp >> 7) & 0x1) == 0) break;
            }
            maxLength = length;
            receivedLength = 0;
            lastIndex = 0;
            // headerEnd now equals the position the length loop reaches when no end byte appears
            // in four tries, so equality means the field never ended. The frame must also have
            // room for the version byte after the length.
            headerEnd += 5;
            if (lengthPos == headerEnd || data.length < lengthPos + 2) {
                return RESULT_ERROR;
            }

            // A new first frame discards any partly assembled packet.
            frames.clear();
            lengthPos++;
            version = (data[lengthPos] >> 4) & 0xF;
            lengthPos++;
        }

        /* check validation */
        if (index != 0 && index <= lastIndex) {
            L.e(TAG, "unpack:  something wrong" + " lastIndex = " + lastIndex + ", index = " + index);
            return RESULT_ERROR;
        }

        /* sub bytes */
        int dataLength = data.length - lengthPos;
        byte[] temp = FrameByteUtils.subBytes(data, lengthPos, dataLength);

        /* append frame */
        receivedLength += temp.length;
        lastIndex = index;
        frames.add(temp);
        L.i(TAG, "index = " + index + ",maxLength = " + maxLength + ", receLength = " + receivedLength + ",tempLength = " + temp.length);
        /* parse complete */
        if (receivedLength < maxLength) {
            return RESULT_WAIT_NEXT;
        } else if (receivedLength == maxLength) {
            return RESULT_COMPLETE;
        } else {
            return RESULT_OVERFLOW;
        }
    }
}
