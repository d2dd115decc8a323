package com.tuya.smart.common;

import com.tuya.sdk.ble.core.sender.XRequest;

/**
 * A request sealed for the device: when it is written, its command frame (sequence, ack sn, code,
 * length, payload, CRC16) is encrypted under its security flag with a random IV and split into
 * 20-byte packets.
 * Data packets (OTA file data) are written without a response.
 */
public class EncryptedRequest extends XRequest {
    /** The version nibble of the first packet. */
    private static final int PROTOCOL_VERSION = 3;

    private final int ackSn;
    private final int code;
    private final byte[] payload;
    private final int payloadLength;
    private final byte[] secretKey;
    private final int securityFlag;
    private boolean dataPacket;

    private EncryptedRequest(Builder builder) {
        this.ackSn = builder.ackSn;
        this.code = builder.code;
        // The session key, when there is one, travels after the payload.
        this.payload = builder.sessionKey == null ? builder.key : FrameByteUtils.concat(builder.key, builder.sessionKey);
        // The length written in the frame: sessionId plus the session key's length, for example 16
        // + 16 = 32.
        this.payloadLength = builder.sessionKey == null ? builder.sessionId : builder.sessionId + builder.sessionKey.length;
        // The builder's iv is the AES key, as its setter says.
        this.secretKey = builder.iv;
        this.securityFlag = builder.securityFlag;
        // The callback field belongs to XRequest.
        this.callback = builder.callback;
    }

    public void setDataPacket(boolean dataPacket) {
        this.dataPacket = dataPacket;
    }

    @Override
    public boolean needsAck() {
        // False only after setDataPacket(true).
        return !dataPacket;
    }

    @Override
    public byte[][] getPackets() {
        // Rebuilt on each call, so the frame carries the sequence current when the packets are
        // taken.
        byte[] frame = CryptoUtils.buildCommandFrame(getSequence(), ackSn, code, payload, payloadLength);
        byte[] sealed = CryptoUtils.encryptFrame(secretKey, securityFlag, null, frame);
        // The whole sealed frame is split, and its full length is passed along.
        return PacketSplitter.split(PROTOCOL_VERSION, sealed, sealed.length);
    }

    @Override
    public String toString() {
        // Only codes and sizes are printed, never payload or key bytes.
        return "EncryptedRequest{code=" + code + ", ackSn=" + ackSn + ", flag=" + securityFlag + ", length=" + payloadLength + "}";
    }

    public static class Builder {
        private int ackSn;
        private int code;
        /**
         * Empty rather than null, so a request with no payload can still be concatenated.
         */
        private byte[] key = new byte[0];
        private int sessionId;
        private byte[] iv;
        /**
         * Stays null unless set, in which case nothing is appended after the payload.
         */
        private byte[] sessionKey;
        private int securityFlag;
        private Callback callback;

        /** The sn of the device's packet that this one answers, or 0. */
        public Builder setAckSn(int ackSn) {
            this.ackSn = ackSn;
            return this;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        /** The payload. */
        public Builder setKey(byte[] key) {
            this.key = key;
            return this;
        }

        /** The payload length written in the frame; 0 sends no payload. */
        public Builder setSessionId(int sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /** The AES key the frame is sealed with. */
        public Builder setIv(byte[] iv) {
            this.iv = iv;
            return this;
        }

        /** A session key or random that is sent after the payload, such as the cloud's random. */
        public Builder setSessionKey(byte[] sessionKey) {
            this.sessionKey = sessionKey;
            return this;
        }

        /** The security flag: the mode byte of the frame, which tells the device the key. */
        public Builder setSecurityFlag(int securityFlag) {
            this.securityFlag = securityFlag;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public EncryptedRequest build() {
            return new EncryptedRequest(this);
        }
    }
}
