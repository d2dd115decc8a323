/*
 * Seals a command frame with CryptoUtils, cuts it into GATT packets of at most 20 bytes, and feeds
 * them in order to a DelegatingPackageSource. That source returns a parsed Ret only when the last
 * packet completes a frame, and it looks up the key by the frame's flag. Other tests compare
 * PacketSplitter with PayloadSplitter, and check that incomplete, out-of-order, tampered or
 * wrongly keyed input gives no usable result. The last test stops a CommandQueue while a request
 * still has packets to write, and checks that the request fails.
 */
package com.tuya.smart.common;

import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.sdk.ble.core.sender.XRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J15: a command frame sealed, split into GATT frames and reassembled. */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {
    /**
     * 16-byte key used for flag 5 both when sealing and when receiving.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    private static byte[] sealedFrame() {
        byte[] payload = "switch on, brightness 80%".getBytes(StandardCharsets.US_ASCII);
        // sn 7, ackSn 3 and code 2 are the values sealedFrameIsSplitAndReassembled expects to read
        // back from the Ret.
        byte[] frame = CryptoUtils.buildCommandFrame(7, 3, 2, payload, payload.length);
        return CryptoUtils.encryptFrame(KEY, 5, null, frame);
    }

    private static Ret receive(byte[][] packets) {
        // Only flag 5 finds a key; any other flag gets null.
        DelegatingPackageSource receiver = new DelegatingPackageSource(flag -> flag == 5 ? KEY : null);
        Ret ret = null;
        // Every packet is fed to the receiver, but only the result for the last one is kept, since
        // earlier packets leave the frame incomplete.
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
        // A 65-byte frame needs four packets once each packet's header bytes are counted against
        // the 20-byte limit.
        assertEquals(4, packets.length);
        for (byte[] packet : packets) {
            assertTrue(packet.length <= 20);
        }
        assertEquals(0x30, packets[0][2]);

        Ret ret = receive(packets);
        // The version read back equals the 3 passed to split.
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
        // The 300 bytes hold their own index, so any shift or dropped byte between the two
        // splitters would show as a mismatch.
        byte[][] one = PacketSplitter.split(2, data, data.length);
        byte[][] two = PayloadSplitter.splitPayload(2, data, data.length);
        assertEquals(one.length, two.length);
        for (int i = 0; i < one.length; i++) {
            assertArrayEquals(one[i], two[i]);
        }
        assertArrayEquals(new byte[]{0, (byte) 0xAC, 0x02, 0x20}, java.util.Arrays.copyOf(one[0], 4));
        // An empty input still yields one packet, not zero.
        assertEquals(1, PacketSplitter.split(2, new byte[0], 0).length);
    }

    @Test
    public void badFramesGiveNoResult() {
        byte[][] packets = PacketSplitter.split(3, sealedFrame(), 65);
        DelegatingPackageSource receiver = new DelegatingPackageSource(flag -> KEY);
        // Packet 0 alone leaves the frame incomplete; packet 2 arriving before 1 also gives null,
        // as do an empty packet and a malformed four-byte one.
        assertNull(receiver.receiveData(packets[0]));
        assertNull(receiver.receiveData(packets[2]));
        assertNull(receiver.receiveData(packets[1]));
        assertNull(receiver.receiveData(new byte[0]));
        assertNull(receiver.receiveData(new byte[]{(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80}));

        byte[] tampered = sealedFrame();
        // Flipping one bit inside the sealed frame still reassembles it, but parsing reports code
        // -1 instead of returning null.
        tampered[40] ^= 1;
        assertEquals(-1, receive(PacketSplitter.split(3, tampered, tampered.length)).code);
        Ret wrongKey = new Ret();
        wrongKey.raw = sealedFrame();
        // Parsing the intact frame with a different key also gives code -1.
        wrongKey.parse("fedcba9876543210".getBytes(StandardCharsets.US_ASCII));
        assertEquals(-1, wrongKey.code);
    }

    @Test
    public void queueStoppedWithPacketsLeftFailsTheRequest() throws InterruptedException {
        List<String> results = new CopyOnWriteArrayList<>();
        // A one-element array lets the anonymous StateChecker call the queue, which is assigned
        // only after the checker is built.
        CommandQueue[] queue = new CommandQueue[1];
        queue[0] = new CommandQueue(new StateChecker() {
            private int writes;

            @Override
            public void onBeforeWrite() {
            }

            @Override
            public boolean writePacket(UUID serviceUuid, UUID wchUuid, byte[] data) {
                return writePacketAcked(serviceUuid, wchUuid, data);
            }

            @Override
            public boolean writePacketAcked(UUID serviceUuid, UUID wchUuid, byte[] data) {
                // The device confirms the first packet; the link is stopped while the second is out.
                if (++writes == 1) {
                    queue[0].onWriteResult(true);
                } else {
                    queue[0].stopWorker();
                }
                return true;
            }
        });
        XRequest.Callback recorder = new XRequest.Callback() {
            @Override
            public void onSuccess() {
                results.add("sent");
            }

            @Override
            public void onFailure(Exception e) {
                results.add(e.getMessage());
            }
        };
        queue[0].enqueue(new XRequest(new byte[10], recorder));
        queue[0].enqueue(new XRequest(new byte[50], recorder));
        queue[0].start();
        // join(5000) bounds the wait, so a worker that never ends cannot hang the test.
        queue[0].join(5000);
        assertEquals("[sent, ble write failure assume ble connection break]", results.toString());
    }
}
