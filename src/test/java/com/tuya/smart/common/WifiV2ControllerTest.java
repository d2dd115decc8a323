/*
 * Tests a controller that pairs a device over BLE, sends it Wi-Fi credentials and a cloud token,
 * waits for the cloud to confirm the device and then controls it. Each test plays the device side
 * with FakeBleDevice by answering requests one at a time, and uses StandInCloud for the cloud
 * side. connectAndPair performs the device-info and pair exchange and returns the Wi-Fi request
 * that follows. Timed steps advance the main Looper and the fake device together through runFor or
 * idleFor, so that timeouts can fire.
 */
package com.tuya.smart.common;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.smart.android.ble.api.ConfigErrorBean;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: Wi-Fi provisioning over BLE (V2), and control after it. */
@RunWith(RobolectricTestRunner.class)
public class WifiV2ControllerTest {
    private static final String MAC = "DC:23:4D:6A:9C:03";
    private static final String DEV_ID = "bw01f3a7c9e2d5";
    private static final String AUTH_KEY = "Pq7Ws2Ex9Rd4Tf6Yg1Uh3Ij8Ok5Lz0Mn";
    /**
     * Random bytes returned in the device-info reply; both the slot 2 key and the slot 5 key mix
     * them in.
     */
    private static final byte[] SRAND = "s3ss10nr".getBytes(StandardCharsets.US_ASCII);

    private final List<String> events = new ArrayList<>();
    private FakeBleDevice device;
    private WifiV2Controller controller;
    /**
     * Token for the created home; it is sent to the device inside the Wi-Fi request and later used
     * to activate the device.
     */
    private String token;

    @Before
    public void setUp() {
        StandInCloud.reset();
        StandInCloud cloud = StandInCloud.get();
        cloud.loginOrRegisterWithUid("49", "anna", "pw");
        token = cloud.newToken(cloud.createHome("Home"));
        device = new FakeBleDevice(MAC);
        device.keys.put(1, ByteOrderUtils.hexToBytes(cloud.serverAuthKey(cloud.device(DEV_ID))));
        // Slot 2 holds MD5(MD5(auth key) followed by SRAND), the key the fake device uses after
        // the handshake.
        device.keys.put(2, CryptoUtils.md5Digest(FrameByteUtils.concat(CryptoUtils.md5Digest(AUTH_KEY.getBytes()), SRAND)));
        controller = new WifiV2Controller();
        controller.addConnectListener(FakeBleDevice.recorder(events));
    }

    /** Starts pairing the device of this uuid over BLE. */
    private void connect(String uuid, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("ssid", "home");
        params.put("password", password);
        params.put("token", token);
        // The ssid, password and token parameters become the JSON of the Wi-Fi request.
        controller.bindDevice(false, MAC, BleCategory.CATEGORY_SUB_DEVICE_BIND, null, "", uuid, "bwsk3r9t", "Smart Socket", params);
        controller.connectDevice();
    }

    /** Connects and pairs over BLE; the Wi-Fi config request the controller then sends. */
    private Ret connectAndPair(String password) {
        connect("tuox3g7v1j9r7l1a", password);
        Ret info = device.awaitRequests(1).get(0);
        assertEquals(0, info.code);
        // Device-info reply carrying the versions, the SRAND length and bytes, and the auth key
        // the controller pairs with.
        device.reply(0, 1, info.sn, FakeBleDevice.bytes(0, "1.0", "2.0", "", SRAND.length, SRAND, AUTH_KEY, ""));
        Ret pair = device.awaitRequests(1).get(0);
        assertEquals(1, pair.code);
        // 44 bytes in total, beginning with the 16-character uuid.
        assertEquals(16 + 6 + 22, pair.data.length);
        assertEquals("tuox3g7v1j9r7l1a", new String(Arrays.copyOf(pair.data, 16), StandardCharsets.US_ASCII));
        device.reply(1, 2, pair.sn, new byte[]{0});
        return device.awaitRequests(1).get(0);
    }

    /**
     * Advances time in 500 ms steps and lets the fake device run after each one, so timers and
     * device replies interleave; 6 seconds is 12 steps.
     */
    private void runFor(Duration duration) {
        for (long ms = 0; ms < duration.toMillis(); ms += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            FakeBleDevice.idle();
        }
    }

    @Test
    public void wifiIsProvisionedAndTheCloudConfirmsTheDevice() {
        Ret wifi = connectAndPair("wifi-pass");
        assertEquals(33, wifi.code);
        // The final byte of the payload is left out of the JSON before it is parsed.
        String json = new String(wifi.data, 0, wifi.data.length - 1, StandardCharsets.UTF_8);
        assertEquals(JSON.parseObject("{\"ssid\":\"home\",\"pwd\":\"wifi-pass\",\"token\":\"" + token + "\"}"), JSON.parseObject(json));
        // The cloud must know the device before the Wi-Fi reply arrives, or confirmation within
        // the runFor window would fail.
        StandInCloud.get().activateWithToken(token, DEV_ID);
        device.reply(33, 2, wifi.sn, new byte[]{0});
        runFor(Duration.ofSeconds(6));
        assertEquals("[success " + DEV_ID + "]", events.toString());
        assertTrue(controller.isConfigSuccess());

        String loginKey = StandInCloud.get().device(DEV_ID).bean.localKey.substring(0, 6);
        // After activation the link uses slot 5, MD5(first six characters of the local key
        // followed by SRAND).
        device.keys.put(5, CryptoUtils.md5Digest(FrameByteUtils.concat(loginKey.getBytes(), SRAND)));
        List<String> results = new ArrayList<>();
        controller.sendDps(DEV_ID, "{\"1\":true}", FakeBleDevice.resultRecorder(results));
        Ret dp = device.awaitRequests(1).get(0);
        assertEquals(2, dp.code);
        assertEquals("[ok]", results.toString());

        List<String> dps = new ArrayList<>();
        controller.addDpListener(new BleNotifyListener() {
            @Override
            public void onDpStatus(String report) {
                dps.add(report);
            }

            @Override
            public void onDisconnect() {
            }
        });
        // Record: dp 9, type 2, four bytes, value 30.
        byte[] report = {9, 2, 4, 0, 0, 0, 30};
        device.reply(32769, 5, 0, report);
        assertEquals(32769, device.awaitRequests(1).get(0).code);
        // While the cloud lists the device as online, the report is acknowledged but not passed to
        // the listener.
        assertEquals("[]", dps.toString());
        StandInCloud.get().device(DEV_ID).bean.isOnline = false;
        StandInCloud.get().device(DEV_ID).bean.isLocalOnline = false;
        device.reply(32769, 5, 0, report);
        device.awaitRequests(1);
        // Once the device is marked offline in the cloud, the same report reaches the listener.
        assertEquals("[{\"9\":30}]", dps.toString());
    }

    @Test
    public void wrongPasswordOrNoDeviceInTimeFails() {
        connectAndPair("wrong");
        // A Wi-Fi result of 2 ends pairing with error 406.
        device.reply(34, 2, 0, new byte[]{2});
        assertEquals("[error 406]", events.toString());

        events.clear();
        device = new FakeBleDevice(MAC);
        device.keys.put(1, ByteOrderUtils.hexToBytes(StandInCloud.get().serverAuthKey(StandInCloud.get().device(DEV_ID))));
        device.keys.put(2, CryptoUtils.md5Digest(FrameByteUtils.concat(CryptoUtils.md5Digest(AUTH_KEY.getBytes()), SRAND)));
        controller = new WifiV2Controller();
        controller.addConnectListener(new ConfigStateListener() {
            @Override
            public void onStatusChanged(String devId, String status) {
            }

            @Override
            public void onConfigSuccess(String uuid, DeviceBean deviceBean) {
                events.add("success");
            }

            @Override
            public void onConfigError(String devId, String uuid, String devName, String code, String msg, ConfigErrorBean errorBean) {
                events.add("error " + code);
            }

            @Override
            public void onDisconnected(String devId, String uuid, String devName, boolean isNormal) {
            }
        });
        connectAndPair("wifi-pass");
        // With no cloud confirmation, 101 seconds of idle time ends pairing with error 111.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        FakeBleDevice.idle();
        assertEquals("[error 111]", events.toString());
    }

    @Test
    public void handshakeFailuresEndPairingAtOnce() {
        // An unknown uuid fails the handshake with error 408.
        connect("tuya0000000000ff", "wifi-pass");
        FakeBleDevice.idle();
        assertEquals("[error 408]", events.toString());

        // Rebuilds the cloud, device and controller before each later case.
        setUp();
        events.clear();
        connect("tuox3g7v1j9r7l1a", "wifi-pass");
        Ret info = device.awaitRequests(1).get(0);
        device.reply(0, 1, info.sn, FakeBleDevice.bytes(0, "1.0", "2.0", "", SRAND.length, SRAND, AUTH_KEY, ""));
        // An empty pair reply also gives error 408.
        device.reply(1, 2, device.awaitRequests(1).get(0).sn, new byte[0]);
        assertEquals("[error 408]", events.toString());

        setUp();
        events.clear();
        connect("tuox3g7v1j9r7l1a", "wifi-pass");
        device.awaitRequests(1);
        // Losing the link during the handshake gives error 408, not the 207 the other controller
        // reports.
        device.client.dropLink(MAC);
        FakeBleDevice.idle();
        assertEquals("[error 408]", events.toString());
    }
}
