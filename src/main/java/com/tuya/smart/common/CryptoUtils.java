/*
 * Static helpers that build byte frames for a device. encryptFrame puts a mode byte in front and,
 * for encrypted modes, a 16-byte IV before the AES output. buildCommandFrame lays out a big-endian
 * header and payload and appends a CRC16, while buildPacketBatch joins per-message segments of
 * mode, header and length bytes. generateRandomIv and md5Digest supply 16-byte values, and none of
 * the methods keeps state.
 */
package com.tuya.smart.common;

import com.tuya.sdk.ble.core.bean.RequestPackage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.security.SecureRandom;

public class CryptoUtils {
    public static byte[] encryptFrame(byte[] sessionKey, int encryptMode, byte[] iv, byte[] payload) {
        byte[] result;
        byte[] input = payload == null ? new byte[0] : payload;
        
        // Mode 0 sends the payload in clear after a single 0 byte, so a 3-byte payload yields a
        // 4-byte frame.
        if (encryptMode == 0) {
            result = new byte[input.length + 1];
            result[0] = (byte) encryptMode;
            System.arraycopy(input, 0, result, 1, input.length);
        } else {
            byte[] iv16 = iv;
            // When no IV is given, a random one is made; either way it is written into the frame
            // right after the mode byte.
            if (iv16 == null) {
                iv16 = generateRandomIv();
            }
            // Pad input to 16-byte boundary
            int rem = input.length % 16;
            // For example, a 20-byte payload gets 12 zero bytes and becomes 32 bytes. Lengths
            // already on the boundary, and empty input, get no padding.
            if (rem != 0) {
                byte[] pad = new byte[16 - rem];
                Arrays.fill(pad, (byte) 0);
                input = FrameByteUtils.concat(input, pad);
            }
            
            byte[] ciphertext = AesCipher.encryptAes(sessionKey, iv16, input);
            // A null cipher result leaves a frame that holds only the mode byte and the IV.
            if (ciphertext == null) {
                ciphertext = new byte[0];
            }
            
            byte[] out = new byte[1 + iv16.length + ciphertext.length];
            int pos = 0;
            out[pos++] = (byte) encryptMode;
            System.arraycopy(iv16, 0, out, pos, iv16.length);
            pos += iv16.length;
            System.arraycopy(ciphertext, 0, out, pos, ciphertext.length);
            result = out;
        }
        return result;
    }

    public static byte[] buildPacketBatch(List<Integer> encryptModes, List<Integer> headerFlags,
            List<RequestPackage> messages) {
        
        // The three lists are matched by index, and any size mismatch returns an empty array.
        if (encryptModes.size() != headerFlags.size() || encryptModes.size() != messages.size()) {
            return new byte[0];
        }
        
        List<byte[]> frames = new ArrayList<>(encryptModes.size());
        int count = encryptModes.size();
        
        for (int i = 0; i < count; i++) {
            byte[] segment = new byte[3];
            int pos = 0;
            
            int mode = encryptModes.get(i) == null ? 0 : encryptModes.get(i);
            segment[pos++] = (byte) mode;
            
            int header = headerFlags.get(i) == null ? 0 : headerFlags.get(i);
            segment[pos++] = (byte) header;
            
            // Only the low 8 bits of getLen() fit, so a length of 300 is stored as 44. The body is
            // appended whole, not cut to this length.
            segment[pos] = (byte) messages.get(i).getLen();
            byte[] body = messages.get(i).getData();
            
            frames.add(FrameByteUtils.concat(segment, body));
        }
        return FrameByteUtils.concatAll(frames);
    }

    public static byte[] buildCommandFrame(int flags, int seq, int action, byte[] payload, int payloadLength) {
        List<byte[]> parts = new ArrayList<>();
        // The header is 12 bytes: flags and seq take 4 bytes each, action and length take 2 bytes
        // each, all big-endian.
        parts.add(ByteOrderUtils.intToBytes4BE(flags));
        parts.add(ByteOrderUtils.intToBytes4BE(seq));
        parts.add(ByteOrderUtils.intToBytes2BE(action));
        parts.add(ByteOrderUtils.intToBytes2BE(payloadLength));
        
        // A zero length appends no payload even if one is given; otherwise the whole array is
        // appended, whatever payloadLength says.
        if (payloadLength != 0) {
            byte[] data = payload == null ? new byte[0] : payload;
            parts.add(data);
        }
        
        byte[] merged = FrameByteUtils.concatAll(parts);
        // The CRC16 covers the header and payload together and is appended last.
        return FrameByteUtils.concat(merged, Crc16Utils.crc16(merged));
    }

    public static byte[] generateRandomIv() {
        byte[] iv = new byte[16];
        SecureRandom rng = new SecureRandom();
        rng.nextBytes(iv);
        return iv;
    }

    public static byte[] md5Digest(byte[] data) {
        try {
            return generateMD5(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure this returns 16 random bytes, the same length as an MD5 digest.
            return generateRandomIv();
        }
    }

    private static byte[] generateMD5(byte[] input) {
        try {
            return MessageDigest.getInstance("MD5").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
