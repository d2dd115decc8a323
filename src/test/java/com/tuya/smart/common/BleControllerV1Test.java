/*
 * Pairs a BleControllerV1 with a FakeBleDevice by playing the device's side of the exchange.
 * request reads what the controller wrote, and reply sends the answer back as notifications. pair
 * walks the login and activation steps in order and computes the session key that later sealed
 * requests are opened with, so every test calls it first. On top of pairing, the tests check DP
 * sending, a refused pairing, the two OTA block formats and the data channel, whose packages are
 * checked by CRC-32 and whose records end up in StandInCloud.
 */
package com.tuya.smart.common;

import com.tuya.ble.jni.BLEJniLib;
import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.network.StandInCloud;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J2, J6 (v1, v2), J7: a BLE device paired and controlled over protocol v1. */
@RunWith(RobolectricTestRunner.class)
public class BleControllerV1Test {
    private static final String MAC = "DC:23:4D:6A:9C:02";
    private static final String DEV_ID = "bl01e4c8a2f6b9";
    private static final byte[] RANDOM = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private final List<String> events = new ArrayList<>();
    private FakeBleDevice device;
    private BleControllerV1 controller;
    /** The session key, once the device has learnt the login key. */
    private byte[] sessionKey;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        StandInCloud.reset();
        StandInCloud.get().loginOrRegisterWithUid("49", "anna", "pw");
        StandInCloud.get().createHome("Home");
        // The fake also offers CHARACTERISTIC_2B24, on which the data-channel test exchanges its
        // frames.
        device = new FakeBleDevice(MAC, BleUuids.CHARACTERISTIC_2B24);
        controller = new BleControllerV1();
        controller.addConnectListener(FakeBleDevice.recorder(events));
    }

    /** The device notifies [length 2][type][payload] in pieces of at most 20 bytes. */
    private void reply(int type, Object... payload) {
        // Frames the body as [2-byte big-endian length][type][payload] and sends it in 20-byte
        // notifications. For example, a 25-byte body becomes 27 bytes, sent as 20 and then 7.
        byte[] body = FrameByteUtils.concat(new byte[]{(byte) type}, FakeBleDevice.bytes(payload));
        byte[] message = FrameByteUtils.concat(ByteOrderUtils.intToBytes2BE(body.length), body);
        for (int at = 0; at < message.length; at += 20) {
            device.client.deliverNotification(MAC, BleUuids.SERVICE_1910, BleUuids.CHARACTERISTIC_2B10,
                    Arrays.copyOfRange(message, at, Math.min(message.length, at + 20)));
        }
        // The controller handles notifications through the queue, so the queue is run before the
        // caller checks the outcome.
        FakeBleDevice.idle();
    }

    /**
     * The payload of the next request, of the given type, from the 20-byte writes it came in,
     * opened with the session key if sealed.
     */
    private byte[] request(int type) {
        byte[] write = new byte[0];
        int length = -1;
        // The header is [type][sealed flag][2-byte big-endian length]. A sealed payload is padded
        // to whole 16-byte blocks, so length 11 needs 4 + 16 bytes, while a plain one needs 4 +
        // 11. length starts at -1, so the first pass always waits for a write and write[1] is
        // never read on an empty array.
        while (length < 0 || write.length < 4 + (write[1] == 1 ? (length + 15) / 16 * 16 : length)) {
            for (BluetoothClient.Write piece : device.awaitWrites(1)) {
                write = FrameByteUtils.concat(write, piece.data);
            }
            length = ByteOrderUtils.readInt16BE(Arrays.copyOfRange(write, 2, 4));
        }
        assertEquals(type, write[0]);
        byte[] payload = Arrays.copyOfRange(write, 4, write.length);
        if (write[1] == 1) {
            // Opened with the session key as both key and IV, exactly as pair derived it.
            payload = AesCipher.decryptAes(sessionKey, sessionKey, payload);
        }
        // Cuts the padding off, back to the declared length.
        return Arrays.copyOf(payload, length);
    }

    /** Pairs the device up to its activation; the pair reply's result is given. */
    private void pair(int result) {
        controller.bindDevice(false, MAC, BleCategory.CATEGORY_SINGLE, null, "", "tuya6a9c3e1f5b7d", "blel5q7w", "BLE Lamp", null);
        controller.connectDevice();
        // The controller opens with a type-0 request that carries no payload.
        assertEquals(0, request(0).length);
        reply(0, "1.0", "2.2", RANDOM.length, RANDOM, "Kx3vQ8wZ2mN7pR4tY6uB9cD1fG5hJ0aL");
        String loginKey = new String(request(5), StandardCharsets.UTF_8);
        // The login key is the first six characters of the local key that StandInCloud holds for
        // the device.
        assertEquals(StandInCloud.get().device(DEV_ID).bean.localKey.substring(0, 6), loginKey);
        // This must match the controller's own derivation, the MD5 of the device random followed
        // by the login key, or later sealed requests would open to other bytes.
        sessionKey = CryptoUtils.md5Digest(FrameByteUtils.concat(RANDOM, loginKey.getBytes()));
        reply(5, 0);
        // The activation request carries the UUID followed by the login key.
        assertEquals("tuya6a9c3e1f5b7d" + loginKey, new String(request(1), StandardCharsets.UTF_8));
        reply(1, result);
    }

    private void pair() {
        pair(0);
        // A successful activation is followed by a type-7 request. Reading it here keeps the next
        // request() call aligned with the request the test expects.
        request(7);
    }

    @Test
    public void deviceIsPairedAndDpsAreSent() {
        pair();
        assertEquals("[CONNECTING, success " + DEV_ID + ", CONNECTED]", events.toString());

        List<String> results = new ArrayList<>();
        controller.sendDps(DEV_ID, "{\"1\":true,\"3\":300}", FakeBleDevice.resultRecorder(results));
        // Each DP is [id][type][length][value]. 1,1,1,1 is DP 1 set to true, and 3,2,4 followed by
        // 44,1,0,0 is DP 3 holding 300 with the low byte first, since 300 = 1 × 256 + 44.
        assertArrayEquals(new byte[]{1, 1, 1, 1, 3, 2, 4, 44, 1, 0, 0}, request(2));
        FakeBleDevice.idle();
        assertEquals("[ok]", results.toString());
    }

    @Test
    public void refusedPairingEndsInAnError() {
        pair(1);
        // A non-zero pair result ends in error 107, the second recorded event.
        assertEquals("error 107", events.get(1));
    }

    private File firmware(int length) throws Exception {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Byte i holds i * 3 cut to 8 bits, so every offset can be recognised inside a block.
            data[i] = (byte) (i * 3);
        }
        File bin = folder.newFile();
        Files.write(bin.toPath(), data);
        return bin;
    }

    @Test
    public void otaV1SendsCheckedBlocksThenItsEnd() throws Exception {
        pair();
        File bin = firmware(40);
        List<String> progress = new ArrayList<>();
        controller.startOta(bin.getPath(), 0, "1.0.1", FakeBleDevice.upgradeRecorder(progress));
        request(12);
        // This reply and the one in the v2 test differ only in the second value, 1 here and 3
        // there. That alone switches the controller to the other block format.
        reply(12, 0, 1, 0, 32);
        List<BluetoothClient.Write> blocks = device.awaitWrites(4);
        // Forty bytes make three 16-byte blocks (16 + 16 + 8) plus one end frame.
        assertEquals(4, blocks.size());
        assertEquals(BleUuids.CHARACTERISTIC_2B12, blocks.get(0).character);
        // Each block is a 2-byte index, 16 data bytes and a 2-byte CRC with the high byte first,
        // 20 bytes in all. The third block starts at file offset 32, and its last byte is 0xFF
        // fill because only 8 data bytes remain.
        byte[] third = blocks.get(2).data;
        assertEquals(20, third.length);
        assertArrayEquals(new byte[]{0, 2}, Arrays.copyOf(third, 2));
        byte[] body = Arrays.copyOfRange(third, 2, 18);
        assertEquals((byte) (32 * 3), body[0]);
        assertEquals((byte) 0xFF, body[15]);
        int crc = BLEJniLib.crc4otaPackage(body, 16);
        assertArrayEquals(new byte[]{(byte) (crc >> 8), (byte) crc}, Arrays.copyOfRange(third, 18, 20));
        ByteBuffer end = ByteBuffer.wrap(blocks.get(3).data);
        // The end frame starts with 16. From offset 4 it holds the block count 3, the length 40
        // and the CRC-32 of the whole file.
        assertEquals(16, end.get());
        end.position(4);
        assertEquals(Arrays.asList(3, 40, Crc32Calculator.calculate(Files.readAllBytes(bin.toPath()))),
                Arrays.asList(end.getInt(), end.getInt(), end.getInt()));
        // The device's answer to the end frame completes the upgrade: progress reaches 100 and
        // ends with success.
        reply(16, 0);
        assertEquals("success", progress.get(progress.size() - 1));
        assertTrue(progress.contains("100"));
    }

    @Test
    public void otaV2ResumesFromTheDeviceIndexAndSendsCrcBlocks() throws Exception {
        pair();
        File bin = firmware(50);
        byte[] data = Files.readAllBytes(bin.toPath());
        List<String> progress = new ArrayList<>();
        controller.startOta(bin.getPath(), 0, "1.0.1", FakeBleDevice.upgradeRecorder(progress));
        request(12);
        reply(12, 0, 3, 0, 32);
        request(13);
        // The device reports the file's MD5 and says it already holds 20 bytes whose CRC-32
        // matches, so the controller resumes from there.
        reply(13, 0, MessageDigest.getInstance("MD5").digest(data), ByteOrderUtils.intToBytes4BE(20),
                ByteOrderUtils.intToBytes4BE(Crc32Calculator.calculate(Arrays.copyOf(data, 20))));
        // The resume offset 20 is sent as a little-endian int.
        assertArrayEquals(new byte[]{20, 0, 0, 0}, request(11));
        reply(11, 0, ByteOrderUtils.intToBytes4BE(20));
        byte[] block = request(14);
        byte[] chunk = Arrays.copyOfRange(data, 20, 50);
        // The block begins 0, 0, 30, 0, where 30 is the 50 − 20 bytes still to send. Next come the
        // little-endian CRC-32 of those bytes and then the bytes themselves.
        assertArrayEquals(new byte[]{0, 0, 30, 0}, Arrays.copyOf(block, 4));
        assertArrayEquals(ByteOrderUtils.intToBytes4LE(Crc32Calculator.calculate(chunk)), Arrays.copyOfRange(block, 4, 8));
        assertArrayEquals(chunk, Arrays.copyOfRange(block, 8, block.length));
        reply(14, 0);
        // After the block is acknowledged the controller sends type 15, and the answer to it
        // finishes the upgrade.
        request(15);
        reply(15, 0);
        assertEquals("success", progress.get(progress.size() - 1));
    }

    private void notifyChannel(byte... value) {
        // Data-channel frames arrive on SERVICE_1920_ALT rather than the service that reply uses,
        // and the queue is run after each frame.
        device.client.deliverNotification(MAC, BleUuids.SERVICE_1920_ALT, BleUuids.CHARACTERISTIC_2B24, value);
        FakeBleDevice.idle();
    }

    private static byte[] bytes(int... values) {
        // Each value is cut to its low byte, so index >> 8 and index give the high and low bytes
        // of a 16-bit index.
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** Sends one package of the data channel: its index frame, data frames and check frame. */
    private void sendPackage(int index, byte[] data, int crc) {
        byte[] start = new byte[20];
        // The index frame is 20 bytes: a 4, four marker bytes and the big-endian index, then
        // zeros. The check frame is 5, the index, the 2-byte data length and the big-endian
        // CRC-32, so package 1 with 10 bytes gives 5, 0, 1, 0, 10 followed by the CRC.
        System.arraycopy(bytes(4, 0x55, 0xAA, 0x5A, 0xA5, index >> 8, index), 0, start, 0, 7);
        notifyChannel(start);
        notifyChannel(FrameByteUtils.concat(new byte[]{4}, data));
        notifyChannel(FrameByteUtils.concat(bytes(5, index >> 8, index, data.length >> 8, data.length), ByteOrderUtils.intToBytes4BE(crc)));
    }

    /** Ends a data-channel transfer: its end frame with the length and CRC of everything sent. */
    private void sendEnd(byte[] all) {
        // The end frame is 7, then the total length and the CRC-32 of all package data, both
        // big-endian.
        notifyChannel(FrameByteUtils.concat(FrameByteUtils.concat(new byte[]{7}, ByteOrderUtils.intToBytes4BE(all.length)), ByteOrderUtils.intToBytes4BE(Crc32Calculator.calculate(all))));
    }

    @Test
    public void dataChannelChecksPackagesAndUploadsTheRecords() {
        pair();
        List<String> results = new ArrayList<>();
        DataChannelListener listener = new DataChannelListener() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onFail(int code, String msg) {
                results.add(code + " " + msg);
            }
        };
        controller.addDataChannelListener(listener);
        // Adding the listener makes the controller open the channel with this write.
        assertArrayEquals(bytes(0, 0x54, 0x59), device.awaitWrites(1).get(0).data);
        notifyChannel(bytes(1, 1, 0, 0, 0));
        byte[] header = bytes(9, 1, 1, 1, 1);
        byte[] records = bytes(0x65, 0x43, 0x21, 0x00, 1, 0x65, 0x43, 0x21, 0x3C, 0);
        sendPackage(0, header, Crc32Calculator.calculate(header));
        // A CRC that is off by one makes the controller answer 6, 3 for this package instead of 6,
        // 0. Resending the package with the right CRC is accepted.
        sendPackage(1, records, Crc32Calculator.calculate(records) + 1);
        List<BluetoothClient.Write> answers = device.awaitWrites(2);
        assertArrayEquals(bytes(6, 0), answers.get(0).data);
        assertArrayEquals(bytes(6, 3), answers.get(1).data);
        sendPackage(1, records, Crc32Calculator.calculate(records));
        assertArrayEquals(bytes(6, 0), device.awaitWrites(1).get(0).data);
        byte[] all = FrameByteUtils.concat(header, records);
        sendEnd(all);
        // The end frame with the matching total is answered 8, 0, and the listener reports true.
        assertArrayEquals(bytes(8, 0), device.awaitWrites(1).get(0).data);
        assertEquals("[true]", results.toString());

        // 150 records while the cloud refuses: all of them, not just the first batch of 100, are
        // kept and go up with the next session.
        StandInCloud.get().logout();
        // Adding the listener again opens a new transfer, and its opening write is drained without
        // being checked.
        controller.addDataChannelListener(listener);
        device.awaitWrites(1);
        notifyChannel(bytes(1, 1, 0, 0, 0));
        byte[] many = new byte[150 * 5];
        // Each 5-byte record differs in byte 3, so 150 distinct records are sent.
        for (int i = 0; i < 150; i++) {
            many[i * 5] = 0x66;
            many[i * 5 + 3] = (byte) i;
        }
        sendPackage(0, header, Crc32Calculator.calculate(header));
        sendPackage(1, many, Crc32Calculator.calculate(many));
        device.awaitWrites(2);
        all = FrameByteUtils.concat(header, many);
        sendEnd(all);
        device.awaitWrites(1);
        FakeBleDevice.idle();
        assertEquals("[true, 263 ERROR_DATA_UPLOAD]", results.toString());
        StandInCloud.get().loginOrRegisterWithUid("49", "anna", "pw");
        controller.clearSession();
        FakeBleDevice.idle();
        // The first transfer's two records plus these 150 make 152.
        assertEquals(152, StandInCloud.get().device(DEV_ID).records.size());
    }
}
