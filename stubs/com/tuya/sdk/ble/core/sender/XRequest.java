// Stand-in for the BLE SDK: a request queued for writing to a device, as GATT-sized packets, with
// its write characteristic, priority level and completion callback.
package com.tuya.sdk.ble.core.sender;

import java.util.Arrays;
import java.util.UUID;

public class XRequest {

    public enum Level {
        NORMAL, BLOCK
    }

    public interface Callback {
        void onSuccess();

        void onFailure(Exception e);
    }

    private static final int PACKET_LENGTH = 20;

    private byte[] data;
    protected Callback callback;
    private UUID serviceUuid;
    private UUID characteristicUuid;
    private Level level = Level.NORMAL;
    private int sequence;

    public XRequest(byte[] data, Callback callback) {
        this.data = data;
        this.callback = callback;
    }

    protected XRequest() {
    }

    /** The data in packets of at most 20 bytes. */
    public byte[][] getPackets() {
        byte[][] packets = new byte[(data.length + PACKET_LENGTH - 1) / PACKET_LENGTH][];
        for (int i = 0; i < packets.length; i++) {
            packets[i] = Arrays.copyOfRange(data, i * PACKET_LENGTH, Math.min(data.length, (i + 1) * PACKET_LENGTH));
        }
        return packets;
    }

    /** True when each packet is written with a response. */
    public boolean needsAck() {
        return true;
    }

    public void setSequence(int sequence) { this.sequence = sequence; }
    public int getSequence() { return sequence; }

    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public UUID getServiceUuid() { return serviceUuid; }
    public void setServiceUuid(UUID serviceUuid) { this.serviceUuid = serviceUuid; }
    public void setService(UUID serviceUuid) { this.serviceUuid = serviceUuid; }
    public UUID getCharacteristicUuid() { return characteristicUuid; }
    public UUID getCharacterUuid() { return characteristicUuid; }
    public UUID getCharacter() { return characteristicUuid; }
    public void setCharacterUuid(UUID characteristicUuid) { this.characteristicUuid = characteristicUuid; }
    public void setCharacter(UUID characteristicUuid) { this.characteristicUuid = characteristicUuid; }
    public void setCharacteristicUuid(UUID characteristicUuid) { this.characteristicUuid = characteristicUuid; }

    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void onError(Exception e) {
        if (callback != null) {
            callback.onFailure(e);
        }
    }
}
