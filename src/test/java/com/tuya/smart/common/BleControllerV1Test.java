package com.tuya.smart.common;

import com.tuya.ble.jni.BLEJniLib;
import com.tuya.sdk.ble.core.bean.BLEDevInfoBean;
import com.tuya.sdk.ble.core.bean.BLEOtaBean;
import com.tuya.sdk.ble.core.bean.NormalResponseBean;
import com.tuya.sdk.ble.core.bean.OTA2AccessBean;
import com.tuya.sdk.ble.core.bean.OTA2IndexBean;
import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.sdk.api.IResultCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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
    private final BLEJniLib jni = BLEJniLib.getInstance();
    private final List<String> events = new ArrayList<>();
    private FakeBleDevice device;
    private BleControllerV1 controller;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        StandInCloud.reset();
        StandInCloud.get().loginOrRegisterWithUid("49", "anna", "pw");
        StandInCloud.get().createHome("Home");
        jni.requests.clear();
        jni.parsed.clear();
        device = new FakeBleDevice(MAC, BleUuids.CHARACTERISTIC_2B24);
        controller = new BleControllerV1();
        controller.addConnectListener(FakeBleDevice.recorder(events));
    }

    /** The device answers with a bean the native library parsed. */
    private void reply(Object bean) {
        jni.parsed.add(bean);
        device.client.deliverNotification(MAC, BleUuids.SERVICE_1910, BleUuids.CHARACTERISTIC_2B10, new byte[]{1});
        FakeBleDevice.idle();
    }

    private static NormalResponseBean normal(int type, int data, int version) {
        NormalResponseBean bean = new NormalResponseBean();
        bean.type = type;
        bean.data = data;
        bean.version = version;
        bean.maximum = 32;
        return bean;
    }

    private String written(int count) {
        StringBuilder text = new StringBuilder();
        for (BluetoothClient.Write write : device.awaitWrites(count)) {
            text.append(new String(write.data, StandardCharsets.ISO_8859_1)).append('|');
        }
        return text.toString();
    }

    private void pair() {
        controller.bindDevice(false, MAC, BleCategory.CATEGORY_SINGLE, null, "", "tuya6a9c3e1f5b7d", "blel5q7w", "BLE Lamp", null);
        controller.connectDevice2();
        assertEquals("deviceInfo|", written(1));
        BLEDevInfoBean info = new BLEDevInfoBean();
        info.authKey = "Kx3vQ8wZ2mN7pR4tY6uB9cD1fG5hJ0aL";
        info.random = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        info.deviceVersion = "1.0";
        info.protocolVersion = "2.2";
        reply(info);
        assertEquals("passwordSet|", written(1));
        reply(normal(5, 0, 0));
        assertEquals("pair|", written(1));
        reply(normal(1, 0, 0));
        assertEquals("activation|", written(1));
    }

    @Test
    public void deviceIsPairedAndDpsAreSent() {
        pair();
        String loginKey = StandInCloud.get().device(DEV_ID).bean.localKey.substring(0, 6);
        assertEquals(loginKey, jni.requests.get(1).args.get(0));
        assertEquals("[CONNECTING, success " + DEV_ID + ", CONNECTED]", events.toString());

        List<String> results = new ArrayList<>();
        controller.sendDps3(DEV_ID, "{\"1\":true,\"3\":300}", new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                results.add(error);
            }

            @Override
            public void onSuccess() {
                results.add("ok");
            }
        });
        assertTrue(written(1).contains("dp|"));
        BLEJniLib.Request dp = jni.requests.get(jni.requests.size() - 1);
        assertArrayEquals(new int[]{1, 3}, (int[]) dp.args.get(0));
        assertArrayEquals(new int[]{1, 2}, (int[]) dp.args.get(1));
        assertArrayEquals(new byte[]{44, 1, 0, 0}, ((byte[][]) dp.args.get(3))[1]);
        FakeBleDevice.idle();
        assertEquals("[ok]", results.toString());
    }

    private File firmware(int length) throws Exception {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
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
        assertEquals("ota|", written(1));
        reply(normal(12, 0, 1));
        List<BluetoothClient.Write> blocks = device.awaitWrites(4);
        assertEquals(4, blocks.size());
        assertEquals(BleUuids.CHARACTERISTIC_2B12, blocks.get(0).character);
        byte[] third = blocks.get(2).data;
        assertEquals(20, third.length);
        assertArrayEquals(new byte[]{0, 2}, Arrays.copyOf(third, 2));
        byte[] body = Arrays.copyOfRange(third, 2, 18);
        assertEquals((byte) (32 * 3), body[0]);
        assertEquals((byte) 0xFF, body[15]);
        int crc = BLEJniLib.crc4otaPackage(body, 16);
        assertArrayEquals(new byte[]{(byte) (crc >> 8), (byte) crc}, Arrays.copyOfRange(third, 18, 20));
        assertEquals("otaV1End", new String(blocks.get(3).data, StandardCharsets.US_ASCII));
        BLEJniLib.Request end = jni.requests.get(jni.requests.size() - 1);
        assertEquals(Arrays.asList(3, 40, Crc32Calculator.calculate(Files.readAllBytes(bin.toPath()))), end.args);
        BLEOtaBean done = new BLEOtaBean();
        reply(done);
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
        written(1);
        reply(normal(12, 0, 3));
        assertEquals("otaFileInfo|", written(1));
        OTA2AccessBean access = new OTA2AccessBean();
        access.type = 13;
        access.md5 = MessageDigest.getInstance("MD5").digest(data);
        access.alreadyIndex = 20;
        access.alreadyCrc = Crc32Calculator.calculate(Arrays.copyOf(data, 20));
        reply(access);
        written(1);
        assertArrayEquals(new byte[]{20, 0, 0, 0}, (byte[]) jni.requests.get(jni.requests.size() - 1).args.get(0));
        OTA2IndexBean index = new OTA2IndexBean();
        index.type = 11;
        index.index = 20;
        reply(index);
        written(1);
        byte[] block = (byte[]) jni.requests.get(jni.requests.size() - 1).args.get(0);
        byte[] chunk = Arrays.copyOfRange(data, 20, 50);
        assertArrayEquals(new byte[]{0, 0, 30, 0}, Arrays.copyOf(block, 4));
        assertArrayEquals(ByteUtils3.intToBytes4LE(Crc32Calculator.calculate(chunk)), Arrays.copyOfRange(block, 4, 8));
        assertArrayEquals(chunk, Arrays.copyOfRange(block, 8, block.length));
        reply(normal(14, 0, 0));
        assertEquals("otaEnd|", written(1));
        reply(normal(15, 0, 0));
        assertEquals("success", progress.get(progress.size() - 1));
    }

    private void notifyChannel(byte... value) {
        device.client.deliverNotification(MAC, BleUuids.SERVICE_1920_ALT, BleUuids.CHARACTERISTIC_2B24, value);
        FakeBleDevice.idle();
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** Sends one package of the data channel: its index frame, data frames and check frame. */
    private void sendPackage(int index, byte[] data, int crc) {
        byte[] start = new byte[20];
        System.arraycopy(bytes(4, 0x55, 0xAA, 0x5A, 0xA5, index >> 8, index), 0, start, 0, 7);
        notifyChannel(start);
        notifyChannel(ByteUtils2.concat(new byte[]{4}, data));
        notifyChannel(ByteUtils2.concat(bytes(5, index >> 8, index, data.length >> 8, data.length), ByteUtils3.intToBytes4BE(crc)));
    }

    @Test
    public void dataChannelChecksPackagesAndUploadsTheRecords() {
        pair();
        List<String> results = new ArrayList<>();
        controller.addDataChannelListener(new DataChannelListener() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onFail(int code, String msg) {
                results.add(code + " " + msg);
            }
        });
        assertArrayEquals(bytes(0, 0x54, 0x59), device.awaitWrites(1).get(0).data);
        notifyChannel(bytes(1, 1, 0, 0, 0));
        byte[] header = bytes(9, 1, 1, 1, 1);
        byte[] records = bytes(0x65, 0x43, 0x21, 0x00, 1, 0x65, 0x43, 0x21, 0x3C, 0);
        sendPackage(0, header, Crc32Calculator.calculate(header));
        sendPackage(1, records, Crc32Calculator.calculate(records) + 1);
        List<BluetoothClient.Write> answers = device.awaitWrites(2);
        assertArrayEquals(bytes(6, 0), answers.get(0).data);
        assertArrayEquals(bytes(6, 3), answers.get(1).data);
        sendPackage(1, records, Crc32Calculator.calculate(records));
        assertArrayEquals(bytes(6, 0), device.awaitWrites(1).get(0).data);
        byte[] all = ByteUtils2.concat(header, records);
        notifyChannel(ByteUtils2.concat(ByteUtils2.concat(new byte[]{7}, ByteUtils3.intToBytes4BE(all.length)), ByteUtils3.intToBytes4BE(Crc32Calculator.calculate(all))));
        assertArrayEquals(bytes(8, 0), device.awaitWrites(1).get(0).data);
        assertEquals("[true]", results.toString());
    }
}
