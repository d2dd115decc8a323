/*
 * Checks three mesh message pieces by their byte forms: IntListCommand's encoding, response code
 * and opcode; the hex value that GroupVendorStatus parses out of an access message; and the check
 * PacketCodec makes on the frame type in a first byte.
 */
package com.tuya.smart.common;

import com.tuya.sdk.sigmesh.bean.AccessMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J19: mesh model messages encoded and parsed. */
@RunWith(RobolectricTestRunner.class)
public class MeshMessageTest {

    @Test
    public void intListCommandEncodesEachValueInOneByte() {
        // The expected bytes show 300 and -1 as 44 and 255, their low bytes.
        IntListCommand command = new IntListCommand(Arrays.asList("1", "300", "-1"));
        assertArrayEquals(new byte[]{1, 3, 1, 44, (byte) 255}, command.encode());
        assertEquals(205, command.getResponseCode());
        assertEquals(PacketCodec.COMMAND_131072004, command.getOpCode());
    }

    @Test
    public void vendorStatusGivesItsHexValue() {
        // The expected values show the hex is taken from the bytes after the first two, two digits
        // per byte: {0,0,0,5} gives "05", and a one-byte payload leaves it null.
        GroupVendorStatus status = new GroupVendorStatus(new AccessMessage(3, 0x00CD, new byte[]{(byte) 0xFF, 1, 0x12, 0x34}), 0x00CD);
        status.parse();
        assertEquals("1234", status.getHexValue());

        GroupVendorStatus small = new GroupVendorStatus(new AccessMessage(3, 0x00CD, new byte[]{0, 0, 0, 5}), 0x00CD);
        small.parse();
        assertEquals("05", small.getHexValue());

        GroupVendorStatus shortData = new GroupVendorStatus(new AccessMessage(3, 0x00CD, new byte[]{1}), 0x00CD);
        shortData.parse();
        assertEquals(null, shortData.getHexValue());
    }

    @Test
    public void frameTypeIsTheTopTwoBits() {
        // Only the top two bits count: 0xC5 and 0x40 have them as 11 and 01 and pass, while 0x3F
        // has 00 and fails.
        assertTrue(PacketCodec.isValidFrameType(new byte[]{(byte) 0xC5}));
        assertTrue(PacketCodec.isValidFrameType(new byte[]{0x40}));
        assertFalse(PacketCodec.isValidFrameType(new byte[]{0x3F}));
    }
}
