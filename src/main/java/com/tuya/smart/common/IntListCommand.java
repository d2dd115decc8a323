/*
 * Encodes a list of decimal strings as a byte frame: a 0x01 marker, the value count, then each
 * value's low byte. The constructor passes fixed codes and a 2000-byte payload limit to the base
 * class, and encode also recomputes the inherited checksum from the inherited payload.
 */
package com.tuya.smart.common;

import java.nio.ByteBuffer;
import java.util.List;

public class IntListCommand extends BaseCommand {

    //204
    protected static int requestCode = 204;
    //205
    protected static int responseCode = 205;
    private static final int maxPayloadSize = 2000;

    List<String> values;

    public IntListCommand(List<String> values) {
        super(131072004, maxPayloadSize, requestCode, responseCode, null);
        this.values = values;
    }

    @Override
    public byte[] encode() {
        checksum = ChecksumUtils.calculateChecksum(payload);

        // Layout: marker byte, value count, then one byte per value
        ByteBuffer buffer = ByteBuffer.allocate(values.size() + 2);

        buffer.put((byte) 0x01);
        // Only the low byte of the count is kept, so 256 values encode a count of 0.
        buffer.put(new byte[]{(byte) ((values.size() & 0xff))});
        for (String value : values) {
            // A non-numeric string throws NumberFormatException; "300" is stored as 44, and "-1"
            // as 255.
            buffer.put((byte) (Integer.parseInt(value) & 0xff));
        }
        return buffer.array();
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }
}
