// Stand-in for the BLE SDK: a reassembled packet from a device. parse(key) opens the packet the
// way CryptoUtils.encryptFrame seals one ([mode][16-byte IV][AES-CBC data], mode 0 plain) and
// reads the frame that CryptoUtils.buildCommandFrame lays out ([sn 4][ack sn 4][code 2][length 2]
// [data][CRC16]). The typed reply of each code (reps) is device protocol that the project does not
// show: a test's decoder fills it.
package com.tuya.sdk.ble.core.packet.bean;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Ret {
    /** Decodes the typed reply of a frame; a test sets it. */
    public interface Decoder {
        Reps decode(int code, byte[] data);
    }

    /** Without one, every reply reads as not successful. */
    public static volatile Decoder decoder;

    public int version;
    public byte[] raw;
    public int sn;
    public int ackSn;
    /** The frame's code, or -1 when the packet could not be opened or its CRC is wrong. */
    public int code = -1;
    public byte[] data;
    public Reps reps = new Reps();

    public void parse(byte[] key) {
        try {
            byte[] frame;
            if (raw[0] == 0) {
                frame = Arrays.copyOfRange(raw, 1, raw.length);
            } else {
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(raw, 1, 16));
                frame = cipher.doFinal(raw, 17, raw.length - 17);
            }
            ByteBuffer in = ByteBuffer.wrap(frame);
            int sn = in.getInt();
            int ackSn = in.getInt();
            int code = in.getShort() & 0xFFFF;
            byte[] data = new byte[in.getShort() & 0xFFFF];
            in.get(data);
            int crc = in.getShort() & 0xFFFF;
            if (crc != crc16(frame, in.position() - 2)) {
                return;
            }
            this.sn = sn;
            this.ackSn = ackSn;
            this.data = data;
            this.code = code;
            Decoder current = decoder;
            Reps decoded = current == null ? null : current.decode(code, data);
            if (decoded != null) {
                reps = decoded;
            }
        } catch (Exception e) {
            code = -1;
        }
    }

    /** CRC-16/MODBUS of the first len bytes. */
    private static int crc16(byte[] bytes, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    @Override
    public String toString() {
        return "Ret{version=" + version + ", sn=" + sn + ", ackSn=" + ackSn + ", code=" + code + "}";
    }
}
