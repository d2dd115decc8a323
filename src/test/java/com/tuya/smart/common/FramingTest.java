package com.tuya.smart.common;

import com.tuya.sdk.ble.core.packet.bean.Ret;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J15: a command frame sealed, split into GATT frames and reassembled. */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    private static byte[] sealedFrame() {
        byte[] payload = "switch on, brightness 80%".getBytes(StandardCharsets.US_ASCII);
        byte[] frame = CryptoUtils.buildCommandFrame(7, 3, 2, payload, payload.length);
        return CryptoUtils.encryptFrame(KEY, 5, null, frame);
    }

    private static Ret receive(byte[][] packets) {
        DelegatingPackageSource receiver = new DelegatingPackageSource(flag -> flag == 5 ? KEY : null);
        Ret ret = null;
        for (byte[] packet : packets) {
            ret = receiver.receiveData(packet);
        }
        return ret;
    }

    @Test
    public void sealedFrameIsSplitAndReassembled() {
        byte[] sealed = sealedFrame();
        assertEquals(1 + 16 + 48, sealed.length);
        byte[][] packets = PacketSplitter.split(3, sealed, sealed.length);
        assertEquals(4, packets.length);
        for (byte[] packet : packets) {
            assertTrue(packet.length <= 20);
        }
        assertEquals(0x30, packets[0][2]);

        Ret ret = receive(packets);
        assertEquals(3, ret.version);
        assertArrayEquals(sealed, ret.raw);
        assertEquals(2, ret.code);
        assertEquals(7, ret.sn);
        assertEquals(3, ret.ackSn);
        assertEquals("switch on, brightness 80%", new String(ret.data, StandardCharsets.US_ASCII));
    }

    @Test
    public void bothSplittersCutTheSameFrames() {
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        byte[][] one = PacketSplitter.split(2, data, data.length);
        byte[][] two = PacketSplitter2.splitPayload(2, data, data.length);
        assertEquals(one.length, two.length);
        for (int i = 0; i < one.length; i++) {
            assertArrayEquals(one[i], two[i]);
        }
        assertArrayEquals(new byte[]{0, (byte) 0xAC, 0x02, 0x20}, java.util.Arrays.copyOf(one[0], 4));
        assertEquals(1, PacketSplitter.split(2, new byte[0], 0).length);
    }

    @Test
    public void badFramesGiveNoResult() {
        byte[][] packets = PacketSplitter.split(3, sealedFrame(), 65);
        DelegatingPackageSource receiver = new DelegatingPackageSource(flag -> KEY);
        assertNull(receiver.receiveData(packets[0]));
        assertNull(receiver.receiveData(packets[2]));
        assertNull(receiver.receiveData(packets[1]));
        assertNull(receiver.receiveData(new byte[0]));
        assertNull(receiver.receiveData(new byte[]{(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80}));

        byte[] tampered = sealedFrame();
        tampered[40] ^= 1;
        assertEquals(-1, receive(PacketSplitter.split(3, tampered, tampered.length)).code);
        Ret wrongKey = new Ret();
        wrongKey.raw = sealedFrame();
        wrongKey.parse("fedcba9876543210".getBytes(StandardCharsets.US_ASCII));
        assertEquals(-1, wrongKey.code);
    }
}
