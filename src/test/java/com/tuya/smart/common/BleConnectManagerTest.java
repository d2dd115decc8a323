/*
 * Drives scanning, pairing, device routing and the online check through their public entry points.
 * StandInCloud supplies accounts, homes and devices, and FakeBleDevice answers on the radio.
 * Adverts go in through the TuyaBleScanner instance or straight into BleScanCacheManager, and
 * BleConnectManager pairs a UUID only once it is in the scan cache; after pairing, DeviceRouter
 * hands out a TuyaBleDevice for it. Each test starts from a reset cloud, a logged-in user with one
 * home and an empty DeviceScanCache. FakeBleDevice.idle() is called wherever queued callbacks must
 * have run before an assertion.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.ble.core.manager.DeviceScanCache;
import com.tuya.sdk.blescan.ScanLeBean;
import com.tuya.sdk.blescan.TuyaBleScanner;
import com.tuya.smart.android.ble.api.ConfigErrorBean;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.ITuyaBleConfigListener;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.ble.api.ScanType;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1, J11-J14: scanning, the BLE manager, device handles and the online check. */
@RunWith(RobolectricTestRunner.class)
public class BleConnectManagerTest {
    private static final String MAC = "DC:23:4D:6A:9C:04";
    private static final String UUID = "tuya6a9c3e1f5b7d";
    private static final String DEV_ID = "bl01e4c8a2f6b9";
    private static final byte[] SRAND = "0f1e2d3c".getBytes(StandardCharsets.US_ASCII);
    /**
     * Holds listener callbacks in the order they arrive. JUnit builds a new test instance for each
     * test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        StandInCloud.reset();
        StandInCloud.get().loginOrRegisterWithUid("49", "anna", "pw");
        StandInCloud.get().createHome("Home");
        // Without this, an advert cached by an earlier test would let the first startConfig find
        // the device instead of failing.
        DeviceScanCache.INSTANCE.clearCache();
    }

    @After
    public void tearDown() {
        // Stops the scan that startLeScan began. newInstance(null) reaches the same scanner that
        // the deliver calls feed.
        TuyaBleScanner.newInstance(null).stopScan();
    }

    /** The encrypted advert of the BLE lamp of the device file. */
    private static byte[] advert() {
        // Built like the encrypted case in BleAdvParserTest. The product id's MD5 is the key and
        // IV for the UUID, placed after a four-byte lead and the product id, and the whole is
        // wrapped in one 0xFF element behind the flags and service UUID elements.
        byte[] productId = "blel5q7w".getBytes(StandardCharsets.US_ASCII);
        byte[] key = CryptoUtils.md5Digest(productId);
        byte[] mfg = FrameByteUtils.concat(FrameByteUtils.concat(new byte[]{0x59, 0x02, 0x00, 2}, productId),
                AesCipher.encryptAes(key, key, UUID.getBytes(StandardCharsets.US_ASCII)));
        return FrameByteUtils.concat(new byte[]{2, 1, 6, 3, 2, 0x01, (byte) 0xA2, (byte) (mfg.length + 1), (byte) 0xFF}, mfg);
    }

    @Test
    public void scannedAdvertReachesTheScanResponseAndTheConfigJson() {
        List<ScanDeviceBean> found = new ArrayList<>();
        new TuyaBleOperator().startLeScan(10000, ScanType.SINGLE, found::add);
        // Two adverts from one MAC produce a single result, and the record holding only flags is
        // not reported.
        TuyaBleScanner.newInstance(null).deliver(new ScanLeBean("TY", MAC, -60, advert()));
        TuyaBleScanner.newInstance(null).deliver(new ScanLeBean("TY", MAC, -61, advert()));
        TuyaBleScanner.newInstance(null).deliver(new ScanLeBean("other", "00:11:22:33:44:55", -70, new byte[]{2, 1, 6}));
        assertEquals(1, found.size());
        assertEquals(UUID, found.get(0).getUuid());
        assertEquals("blel5q7w", found.get(0).getProductId());
        assertEquals("config_type_single", found.get(0).getConfigType());

        // Both sides are parsed before comparing, so the key order in the produced JSON does not
        // matter.
        String json = new BleManagerAdapter().scanFilter(advert(), "TY", MAC);
        assertEquals(JSON.parseObject("{\"id\":\"" + UUID + "\",\"name\":\"\",\"providerName\":\"SingleBleProvider\","
                + "\"configAction\":\"action_config\",\"configType\":\"config_type_single\",\"productId\":\"blel5q7w\",\"flag\":0}"), JSON.parseObject(json));
        // An advert without manufacturer data gives null instead of JSON.
        assertEquals(null, new BleManagerAdapter().scanFilter(new byte[]{2, 1, 6}, "TY", MAC));
    }

    @Test
    public void operatorConnectsADeviceInRangeAndReadsItsSignalOnTheOneRadio() {
        FakeBleDevice first = new FakeBleDevice("DC:23:4D:6A:9C:11");
        // Only first is ever connected. second is known to FakeBleDevice but has no connection,
        // which is why its RSSI read reports false 0.
        FakeBleDevice second = new FakeBleDevice("DC:23:4D:6A:9C:12");
        TuyaBleOperator operator = new TuyaBleOperator();
        List<String> heard = new ArrayList<>();
        operator.connectBleDevice(first.mac, (mac, code) -> heard.add(mac + " " + code));
        // A MAC with no FakeBleDevice behind it answers code -1, after the in-range device has
        // answered 0.
        operator.connectBleDevice("00:11:22:33:44:55", (mac, code) -> heard.add(mac + " " + code));
        // Connection results are delivered through the queue, so the queue is run before the RSSI
        // reads.
        FakeBleDevice.idle();
        operator.readBluetoothRssi(first.mac, (ok, rssi) -> heard.add(ok + " " + rssi));
        operator.readBluetoothRssi(second.mac, (ok, rssi) -> heard.add(ok + " " + rssi));
        FakeBleDevice.idle();
        operator.disconnectBleDevice(first.mac);
        assertEquals("[DC:23:4D:6A:9C:11 0, 00:11:22:33:44:55 -1, true -58, false 0]", heard.toString());
    }

    private ITuyaBleConfigListener configListener() {
        return new ITuyaBleConfigListener() {
            @Override
            public void onSuccess(DeviceBean deviceBean) {
                events.add("success " + deviceBean.devId);
            }

            @Override
            public void onFail(String code, String msg, ConfigErrorBean errorBean) {
                events.add("fail " + msg);
            }
        };
    }

    @Test
    public void scannedDeviceIsPairedThroughTheControllerItsTypePicks() {
        BleConnectManager manager = BleConnectManager.getInstance();
        manager.startConfig(UUID, new HashMap<>(), configListener());
        // Before any advert is cached the manager refuses with this message. Every query on the
        // unknown devId then gives its fallback: status 10, RSSI -1, false from publishDps and 256
        // ERROR_DC_INIT from the data channel.
        assertEquals("[fail device not found,need scan before config]", events.toString());
        assertEquals(10, manager.getConnectStatus(DEV_ID));
        assertEquals(-1, manager.readRssi(DEV_ID, (ok, rssi) -> { }));
        assertFalse(manager.publishDps(DEV_ID, "{}", "", null));
        List<String> channel = new ArrayList<>();
        manager.controlDataChannel(DEV_ID, "start", dataChannel(channel));
        assertEquals("[256 ERROR_DC_INIT]", channel.toString());

        events.clear();
        FakeBleDevice device = new FakeBleDevice(MAC);
        // Key slot 1 of the fake is given the server auth key that StandInCloud keeps for this
        // device, converted from hex, for use in the pairing below.
        device.keys.put(1, ByteOrderUtils.hexToBytes(StandInCloud.get().serverAuthKey(StandInCloud.get().device(DEV_ID))));
        // Caching the advert under its UUID is what lets startConfig find the device this time.
        BleScanCacheManager.getInstance().parseScanBean("TY", MAC, -60, advert());
        manager.registerConnectStatusListener(UUID, (uuid, status) -> events.add(status));
        manager.startConfig(UUID, new HashMap<>(), configListener());
        device.answerPairing("Kx3vQ8wZ2mN7pR4tY6uB9cD1fG5hJ0aL", SRAND, DEV_ID);
        FakeBleDevice.idle();
        // The status listener's CONNECTING comes before the config success, and CONNECTED comes
        // after it. The status then reads 12, and the adapter counts the device as locally online.
        assertEquals("[CONNECTING, success " + DEV_ID + ", CONNECTED]", events.toString());
        assertEquals(12, manager.getConnectStatus(DEV_ID));
        assertTrue(new BleManagerAdapter().isBleLocalOnline(DEV_ID));
        // An unknown command on a connected device fails with 257 ERROR_DC_PARAM, which is
        // appended after the earlier 256.
        manager.controlDataChannel(DEV_ID, "bogus", dataChannel(channel));
        assertEquals("[256 ERROR_DC_INIT, 257 ERROR_DC_PARAM]", channel.toString());

        ITuyaDevice handle = DeviceRouter.createDevice(DEV_ID);
        assertTrue(handle instanceof TuyaBleDevice);
        List<String> sent = new ArrayList<>();
        handle.publishDps("{\"1\":true}", FakeBleDevice.resultRecorder(sent));
        // The DP publish reaches the fake as a request with code 2, and the result recorder
        // receives ok.
        device.awaitRequests(1);
        assertEquals(2, device.awaitRequests(1).get(0).code);
        assertEquals("[ok]", sent.toString());
        handle.onDestroy();
    }

    /** Records a device handle's status and info events. */
    private static IDevListener statusRecorder(List<String> heard) {
        // DP updates and removals are ignored. Only online, network and info events are recorded,
        // each prefixed with the devId.
        return new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dpStr) {
            }

            @Override
            public void onRemoved(String devId) {
            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
                heard.add(devId + " online " + online);
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {
                heard.add(devId + " network " + status);
            }

            @Override
            public void onDevInfoUpdate(String devId) {
                heard.add(devId + " info");
            }
        };
    }

    /**
     * Records a success result as it is, and a failure as its code and message.
     */
    private static DataChannelListener dataChannel(List<String> results) {
        return new DataChannelListener() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onFail(int code, String msg) {
                results.add(code + " " + msg);
            }
        };
    }

    @Test
    public void devicesAreRoutedAndCheckedByTheirKind() {
        StandInCloud cloud = StandInCloud.get();
        long home = cloud.homeIds().get(0);
        cloud.bind(cloud.device("bl01e4c8a2f6b9"), home, null);
        cloud.bind(cloud.device("bw01f3a7c9e2d5"), home, null);
        cloud.bind(cloud.device("wf01a7c3e9b2d4"), home, null);
        cloud.bind(cloud.device("gw01c5e7a93b1f"), home, null);
        // The sub-device is bound under the gateway's id, which the checks at the end depend on.
        cloud.bind(cloud.device("sb01d2f8c4a6e3"), home, "gw01c5e7a93b1f");

        assertTrue(DeviceRouter.createDevice("bl01e4c8a2f6b9") instanceof TuyaBleDevice);
        ITuyaDevice dual = DeviceRouter.createDevice("bw01f3a7c9e2d5");
        assertTrue(dual instanceof TuyaWiFiBleDevice);
        ITuyaDevice lamp = DeviceRouter.createDevice("bl01e4c8a2f6b9");
        List<String> heard = new ArrayList<>();
        dual.registerDevListener(statusRecorder(heard));
        lamp.registerDevListener(statusRecorder(heard));
        cloud.setOnline("bw01f3a7c9e2d5", false);
        cloud.setOnline("bl01e4c8a2f6b9", true);
        FakeBleDevice.idle();
        // The list fixes both count and order: the dual-mode device reports offline twice, and the
        // lamp reports an info update rather than a status change.
        assertEquals("[bw01f3a7c9e2d5 online false, bw01f3a7c9e2d5 online false, bl01e4c8a2f6b9 info]", heard.toString());
        dual.onDestroy();
        lamp.onDestroy();
        // wf01a7c3e9b2d4 and an unknown id both get an OfflineDevice.
        assertTrue(DeviceRouter.createDevice("wf01a7c3e9b2d4") instanceof OfflineDevice);
        assertTrue(DeviceRouter.createDevice("nosuch") instanceof OfflineDevice);

        DeviceFilter checker = DeviceOnlineChecker.getInstance();
        DeviceBean wifi = cloud.deviceBean("wf01a7c3e9b2d4");
        // With local presence cleared, this bean passes only when the flag is true; false and null
        // both fail.
        wifi.isLocalOnline = false;
        assertTrue(checker.matchDevice(wifi, true));
        assertFalse(checker.matchDevice(wifi, false));
        DeviceBean ble = cloud.deviceBean("bl01e4c8a2f6b9");
        ble.isLocalOnline = false;
        // With its local flag cleared, the lamp fails the same check that the bean in wifi passes.
        assertFalse(checker.matchDevice(ble, true));
        DeviceBean dualBean = cloud.deviceBean("bw01f3a7c9e2d5");
        dualBean.isLocalOnline = false;
        // The dual-mode bean passes with true but not with null.
        assertTrue(checker.matchDevice(dualBean, true));
        assertFalse(checker.matchDevice(dualBean, null));
        assertFalse(checker.matchDevice(wifi, null));
        DeviceBean sub = cloud.deviceBean("sb01d2f8c4a6e3");
        sub.isLocalOnline = false;
        // The sub-device passes while its gateway is online, and checkDevice follows the flag:
        // true passes, false does not.
        assertTrue(checker.matchDevice(sub, true));
        assertTrue(checker.checkDevice(sub, true));
        assertFalse(checker.checkDevice(sub, false));
        // The checker sees these changes on the gateway's bean. With the gateway neither online
        // nor locally online, the sub-device fails both checks.
        cloud.deviceBean("gw01c5e7a93b1f").isOnline = false;
        cloud.deviceBean("gw01c5e7a93b1f").isLocalOnline = false;
        assertFalse(checker.matchDevice(sub, true));
        assertFalse(checker.checkDevice(sub, true));
    }
}
