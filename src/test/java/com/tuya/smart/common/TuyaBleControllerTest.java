/*
 * Tests a BLE controller that pairs a device through the cloud, sends and receives data points,
 * upgrades firmware and reports failures. Each test drives a FakeBleDevice on one side and
 * StandInCloud on the other, then checks the requests the device received and the events the
 * listeners recorded. setUp resets the cloud, logs in, creates a home and builds a fresh device
 * and controller, so no state carries between tests. The pair helper must run before the control
 * and upgrade tests, because they expect an already paired link.
 */
package com.tuya.smart.common;

import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.smart.android.ble.api.ConfigErrorBean;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J3, J6 (v3), J8: a BLE device paired and controlled over protocol v2/v3. */
@RunWith(RobolectricTestRunner.class)
public class TuyaBleControllerTest {
    /**
     * Address the fake device answers on; the lost-device case binds a different address so that
     * no device replies.
     */
    private static final String MAC = "DC:23:4D:6A:9C:01";
    private static final String UUID = "tuya6a9c3e1f5b7d";
    private static final String AUTH_KEY = "Kx3vQ8wZ2mN7pR4tY6uB9cD1fG5hJ0aL";
    private static final byte[] SRAND = "r4nd0m5r".getBytes(StandardCharsets.US_ASCII);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Listener calls appended in arrival order; tests compare its toString, so both the order and
     * the exact text matter.
     */
    private final List<String> events = new ArrayList<>();
    private FakeBleDevice device;
    private TuyaBleController controller;

    @Before
    public void setUp() {
        // Resetting first gives every test an empty cloud with one logged-in user and one home,
        // whatever earlier tests left behind.
        StandInCloud.reset();
        StandInCloud.get().loginOrRegisterWithUid("49", "anna", "pw");
        StandInCloud.get().createHome("Home");
        device = new FakeBleDevice(MAC);
        // Gives the fake device, under slot 1, the bytes of the cloud's server auth key for this
        // device id, so its replies match what the cloud expects during pairing.
        device.keys.put(1, ByteOrderUtils.hexToBytes(StandInCloud.get().serverAuthKey(StandInCloud.get().device("bl01e4c8a2f6b9"))));
        controller = new TuyaBleController();
        controller.addConnectListener(new ConfigStateListener() {
            @Override
            public void onStatusChanged(String devId, String status) {
                events.add(status);
            }

            @Override
            public void onConfigSuccess(String uuid, DeviceBean deviceBean) {
                events.add("success " + deviceBean.devId + " " + deviceBean.name);
            }

            @Override
            public void onConfigError(String devId, String uuid, String devName, String code, String msg, ConfigErrorBean errorBean) {
                events.add("error " + code);
            }

            @Override
            public void onDisconnected(String devId, String uuid, String devName, boolean isNormal) {
                events.add("disconnected");
            }
        });
    }

    /** Pairs the device: device info, cloud register and activation, pair. */
    private List<Ret> pair() {
        // bindDevice only records the target; nothing goes over the link until connectDevice is
        // called.
        controller.bindDevice(false, MAC, BleCategory.CATEGORY_WIFI, null, "", UUID, "blel5q7w", "BLE Lamp", null);
        controller.connectDevice();
        // answerPairing returns the requests seen while it plays the handshake, and one more is
        // awaited, so the list holds at least the device-info, pair and post-pair requests.
        List<Ret> requests = device.answerPairing(AUTH_KEY, SRAND, "bl01e4c8a2f6b9");
        requests.addAll(device.awaitRequests(1));
        return requests;
    }

    @Test
    public void unpairedDeviceIsPairedThroughTheCloud() {
        List<Ret> requests = pair();
        Ret deviceInfo = requests.get(0);
        assertEquals(0, deviceInfo.code);
        assertEquals(16, deviceInfo.data.length);
        Ret pairRequest = requests.get(1);
        assertEquals(1, pairRequest.code);
        String loginKey = StandInCloud.get().device("bl01e4c8a2f6b9").bean.localKey.substring(0, 6);
        // trim drops trailing padding, leaving uuid, then the first six characters of the cloud's
        // local key, then the device id.
        assertEquals(UUID + loginKey + "bl01e4c8a2f6b9", new String(pairRequest.data, StandardCharsets.UTF_8).trim());
        assertEquals(3, requests.get(2).code);
        // Success comes between CONNECTING and CONNECTED, so the config callback fires before the
        // link is reported up.
        assertEquals("[CONNECTING, success bl01e4c8a2f6b9 BLE Lamp, CONNECTED]", events.toString());
        // The cloud must have bound the device to home 1001 as part of activation.
        assertEquals(Long.valueOf(1001), Long.valueOf(StandInCloud.get().device("bl01e4c8a2f6b9").homeId));
        assertTrue(controller.isConfigSuccess());
    }

    @Test
    public void dpsAreSentAndReportsReachTheListenerAndTheCloud() {
        List<Ret> requests = pair();
        List<String> dps = new ArrayList<>();
        controller.addDpListener(new BleNotifyListener() {
            @Override
            public void onDpStatus(String json) {
                dps.add(json);
            }

            @Override
            public void onDisconnect() {
            }
        });
        List<String> sent = new ArrayList<>();
        controller.sendDps("bl01e4c8a2f6b9", "{\"1\":true,\"3\":300}", callback(sent));
        Ret dpRequest = device.awaitRequests(1).get(0);
        assertEquals(2, dpRequest.code);
        // Each dp is [id][type][length][value]: dp 1 is 1,1,1,1 (boolean true), and dp 3 is 3,2,4
        // then 0,0,1,44, because 300 = 1*256 + 44.
        assertArrayEquals(new byte[]{1, 1, 1, 1, 3, 2, 4, 0, 0, 1, 44}, dpRequest.data);
        assertEquals("[ok]", sent.toString());

        controller.sendDps("bl01e4c8a2f6b9", "{\"3\":5}", callback(sent));
        // The controller rejects this payload through the callback with that message, and no
        // request reaches the device; the next awaited request is the following send.
        assertEquals("[ok, error no dps or dps is invalid]", sent.toString());
        controller.sendDps("bl01e4c8a2f6b9", "{\"5\":1,\"1\":false}", callback(sent));
        // Only dp 1 (false) goes out; dp 5 is left out of the request.
        assertArrayEquals(new byte[]{1, 1, 1, 0}, device.awaitRequests(1).get(0).data);

        // 32769 is 0x8001, a device report; record 2,4,1,1 is dp 2, type 4, one byte, value 1,
        // which the listener receives as "colour".
        device.reply(32769, 5, 0, new byte[]{2, 4, 1, 1});
        Ret ack = device.awaitRequests(1).get(0);
        assertEquals(32769, ack.code);
        // The controller acknowledges a report it could parse with 0.
        assertArrayEquals(new byte[]{0}, ack.data);
        assertEquals("[{\"2\":\"colour\"}]", dps.toString());
        // A record cut off after id and type is acknowledged with 1 and never reaches the
        // listener, so the list still holds one entry.
        device.reply(32769, 5, 0, new byte[]{2, 4});
        assertArrayEquals(new byte[]{1}, device.awaitRequests(1).get(0).data);
        assertEquals(1, dps.size());
        // Reports are also written to the cloud's dps map, keyed by the dp id as text.
        assertEquals("colour", StandInCloud.get().device("bl01e4c8a2f6b9").bean.dps.get("2"));
    }

    /**
     * Turns success into "ok" and errors into "code message", so a sequence of sends can be
     * checked with a single string.
     */
    private static IResultCallback callback(List<String> results) {
        return new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                results.add(code + " " + error);
            }

            @Override
            public void onSuccess() {
                results.add("ok");
            }
        };
    }

    @Test
    public void firmwareIsUpgradedPacketByPacket() throws Exception {
        pair();
        byte[] firmware = new byte[45];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        File bin = folder.newFile("lamp.bin");
        Files.write(bin.toPath(), firmware);
        List<String> progress = new ArrayList<>();
        controller.startOta(bin.getPath(), 0, "1.0.1", FakeBleDevice.upgradeRecorder(progress));
        Ret start = device.awaitRequests(1).get(0);
        assertEquals(12, start.code);
        // Result 0 accepts the upgrade; the remaining bytes carry an OTA version of 3 and a
        // largest packet of 20.
        device.reply(12, 5, start.sn, new byte[]{0, 3, 0, 20});

        Ret fileInfo = device.awaitRequests(1).get(0);
        assertEquals(13, fileInfo.code);
        // Reads the file length from the four bytes before the last four of the file-info payload;
        // it must be 45.
        assertEquals(45, ByteOrderUtils.readInt32BE(java.util.Arrays.copyOfRange(fileInfo.data, fileInfo.data.length - 8, fileInfo.data.length - 4)));
        device.reply(13, 5, fileInfo.sn, new byte[9]);
        Ret offset = device.awaitRequests(1).get(0);
        assertEquals(14, offset.code);
        // An all-zero offset makes the transfer start at the beginning of the file.
        device.reply(14, 5, offset.sn, new byte[4]);

        byte[] received = new byte[0];
        for (int packet = 0; packet < 3; packet++) {
            Ret data = device.awaitRequests(1).get(0);
            assertEquals(15, data.code);
            // Bytes 1–2 of each data packet hold the packet index, counting up from 0.
            assertEquals(packet, ByteOrderUtils.readInt16BE(java.util.Arrays.copyOfRange(data.data, 1, 3)));
            byte[] body = java.util.Arrays.copyOfRange(data.data, 7, data.data.length);
            // Bytes 5–6 hold the CRC-16 of the body, which starts at byte 7.
            assertArrayEquals(Crc16Utils.crc16(body), java.util.Arrays.copyOfRange(data.data, 5, 7));
            received = FrameByteUtils.concat(received, body);
            device.reply(15, 5, data.sn, new byte[]{0});
        }
        // The bodies of the three packets, joined in order, must equal the 45-byte file exactly.
        assertArrayEquals(firmware, received);
        Ret result = device.awaitRequests(1).get(0);
        assertEquals(16, result.code);
        device.reply(16, 5, result.sn, new byte[]{0});
        // Only the last progress entry is checked; earlier entries are progress updates.
        assertEquals("success", progress.get(progress.size() - 1));
    }

    @Test
    public void upgradeTheDeviceRefusesFails() throws Exception {
        pair();
        File bin = folder.newFile("lamp.bin");
        List<String> progress = new ArrayList<>();
        controller.startOta(bin.getPath(), 0, "1.0.1", FakeBleDevice.upgradeRecorder(progress));
        // A first byte of 1 refuses the upgrade, and the only progress event recorded is "fail".
        device.reply(12, 5, device.awaitRequests(1).get(0).sn, new byte[]{1, 3, 0, 20});
        assertEquals("[fail]", progress.toString());
    }

    @Test
    public void upgradeKeepsItsListenerAndFailsWhenTheLinkIsClosed() throws Exception {
        pair();
        File bin = folder.newFile("lamp.bin");
        List<String> progress = new ArrayList<>();
        controller.startOta(bin.getPath(), 0, "1.0.1", FakeBleDevice.upgradeRecorder(progress));
        assertEquals(12, device.awaitRequests(1).get(0).code);
        List<String> second = new ArrayList<>();
        // A second upgrade started while the first is running gets no events at all.
        controller.startOta(bin.getPath(), 0, "1.0.1", FakeBleDevice.upgradeRecorder(second));
        List<String> results = new ArrayList<>();
        // Factory reset is refused during the upgrade, and the first upgrade ends with "fail",
        // leaving the controller no longer upgrading.
        controller.resetFactory(FakeBleDevice.resultRecorder(results));
        FakeBleDevice.idle();
        assertEquals("[request are not allowed to execute]", results.toString());
        assertEquals("[fail]", progress.toString());
        assertEquals("[]", second.toString());
        assertFalse(controller.isUpgrading());
    }

    @Test
    public void refusedCloudCallOrLostDeviceEndsPairing() {
        // Logged out, the cloud call fails, and pairing ends with error 110 followed by
        // CONNECT_BREAK.
        StandInCloud.get().logout();
        controller.bindDevice(false, MAC, BleCategory.CATEGORY_WIFI, null, "", UUID, "blel5q7w", "BLE Lamp", null);
        controller.connectDevice();
        FakeBleDevice.idle();
        assertEquals("[CONNECTING, error 110, CONNECT_BREAK]", events.toString());

        events.clear();
        TuyaBleController other = new TuyaBleController();
        other.addConnectListener(FakeBleDevice.recorder(events));
        // No fake device answers on this address, which gives error 200.
        other.bindDevice(false, "00:00:00:00:00:00", BleCategory.CATEGORY_WIFI, null, "", UUID, "blel5q7w", "BLE Lamp", null);
        other.connectDevice();
        FakeBleDevice.idle();
        assertEquals("[CONNECTING, error 200, CONNECT_BREAK]", events.toString());

        events.clear();
        StandInCloud.get().loginOrRegisterWithUid("49", "anna", "pw");
        controller.bindDevice(false, MAC, BleCategory.CATEGORY_WIFI, null, "", UUID, "blel5q7w", "BLE Lamp", null);
        controller.connectDevice();
        device.awaitRequests(1);
        // Dropping the link after the first request gives error 207.
        device.client.dropLink(MAC);
        FakeBleDevice.idle();
        assertEquals("[CONNECTING, error 207, CONNECT_BREAK]", events.toString());
    }
}
