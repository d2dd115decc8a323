package com.tuya.smart.common;

import android.os.Looper;

import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.sdk.blelib.model.BleGattCharacter;
import com.tuya.sdk.blelib.model.BleGattProfile;
import com.tuya.sdk.blelib.model.BleGattService;
import com.tuya.smart.android.ble.api.ConfigErrorBean;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device side of a BLE test: puts a device in range of the client stand-in, reads the
 * requests written to it with the keys the test has learnt, and sends sealed replies.
 */
final class FakeBleDevice {
    final String mac;
    final BluetoothClient client = BluetoothClientManager.getInstance().getClient();
    /** The key for each security flag. */
    final Map<Integer, byte[]> keys = new HashMap<>();
    private int readWrites;
    /**
     * Keys are looked up by flag at decode time, so a key stored later applies to the writes read
     * after it.
     */
    private final DelegatingPackageSource receiver = new DelegatingPackageSource(keys::get);
    private final List<Ret> pending = new ArrayList<>();
    /**
     * sn is incremented before use, so the first reply carries 101.
     */
    private int sn = 100;

    FakeBleDevice(String mac, java.util.UUID... extraCharacteristics) {
        this.mac = mac;
        List<BleGattCharacter> characters = new ArrayList<>(Arrays.asList(
                new BleGattCharacter(BleUuids.CHARACTERISTIC_2B10), new BleGattCharacter(BleUuids.CHARACTERISTIC_2B11)));
        for (java.util.UUID extra : extraCharacteristics) {
            characters.add(new BleGattCharacter(extra));
        }
        client.addDevice(mac, new BleGattProfile(Arrays.asList(new BleGattService(BleUuids.SERVICE_1910, characters))), -58);
    }

    /** Runs the main looper until count more writes reached the device (or 5 s pass); their bytes. */
    List<BluetoothClient.Write> awaitWrites(int count) {
        // The 5-second limit is real time; the looper's clock is advanced separately.
        long deadline = System.nanoTime() + 5_000_000_000L;
        List<BluetoothClient.Write> writes = client.getWrites(mac);
        // awaitWrites and awaitRequests share the readWrites cursor, so each write is returned by
        // only one of them.
        while (writes.size() < readWrites + count && System.nanoTime() < deadline) {
            // Each round advances the looper by 50 ms, then sleeps 5 ms so other threads can
            // write.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            sleep();
            writes = client.getWrites(mac);
        }
        // On timeout this returns fewer than count writes.
        List<BluetoothClient.Write> fresh = writes.subList(readWrites, writes.size());
        readWrites = writes.size();
        return new ArrayList<>(fresh);
    }

    /** Runs the main looper until the app has written count more requests (or 5 s pass). */
    List<Ret> awaitRequests(int count) {
        List<Ret> requests = pending;
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (requests.size() < count && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            List<BluetoothClient.Write> writes = client.getWrites(mac);
            for (; readWrites < writes.size(); readWrites++) {
                // Packets of an incomplete frame give null until the last one arrives.
                Ret ret = receiver.receiveData(writes.get(readWrites).data);
                if (ret != null) {
                    requests.add(ret);
                }
            }
            if (requests.size() < count) {
                sleep();
            }
        }
        // Extra requests stay in pending for the next call.
        List<Ret> answer = new ArrayList<>(requests.subList(0, Math.min(count, requests.size())));
        requests.subList(0, answer.size()).clear();
        return answer;
    }

    /**
     * Answers a v2/v3 controller's pairing: the device info (with its auth key and random), then
     * the pair request once the cloud has activated it; the requests it answered.
     */
    List<Ret> answerPairing(String authKey, byte[] srand, String devId) {
        List<Ret> requests = awaitRequests(1);
        // Device info as bytes() builds it: [0][text][text][empty text][srand length][srand][auth
        // key text][empty text].
        reply(0, 1, requests.get(0).sn, bytes(0, "1.0.0", "3.0", "", srand.length, srand, authKey, ""));
        // The flag 2 key is MD5(MD5(auth key) ‖ srand). It must be stored before the next request
        // is read, because the request is decoded with it.
        keys.put(2, CryptoUtils.md5Digest(FrameByteUtils.concat(CryptoUtils.md5Digest(authKey.getBytes()), srand)));
        requests.addAll(awaitRequests(1));
        String loginKey = com.tuya.smart.android.network.StandInCloud.get().device(devId).bean.localKey.substring(0, 6);
        // The flag 5 key is MD5(login key ‖ srand), using the first 6 characters of the cloud's
        // local key. Activation must have happened first.
        keys.put(5, CryptoUtils.md5Digest(FrameByteUtils.concat(loginKey.getBytes(), srand)));
        reply(1, 2, requests.get(1).sn, new byte[]{0});
        return requests;
    }

    /** Seals a reply frame under the flag's key and notifies it in 20-byte packets. */
    void reply(int code, int flag, int ackSn, byte[] payload) {
        // ackSn ties the reply to the request it answers.
        byte[] frame = CryptoUtils.buildCommandFrame(++sn, ackSn, code, payload, payload.length);
        byte[] sealed = CryptoUtils.encryptFrame(keys.get(flag), flag, null, frame);
        for (byte[] packet : PacketSplitter.split(3, sealed, sealed.length)) {
            client.deliverNotification(mac, BleUuids.SERVICE_1910, BleUuids.CHARACTERISTIC_2B10, packet);
        }
        idle();
    }

    /** Records a controller's steps: each status, "success <devId>", "error <code>", "disconnected". */
    static ConfigStateListener recorder(List<String> events) {
        return new ConfigStateListener() {
            @Override
            public void onStatusChanged(String devId, String status) {
                events.add(status);
            }

            @Override
            public void onConfigSuccess(String uuid, DeviceBean deviceBean) {
                events.add("success " + deviceBean.devId);
            }

            @Override
            public void onConfigError(String devId, String uuid, String devName, String code, String msg, ConfigErrorBean errorBean) {
                events.add("error " + code);
            }

            @Override
            public void onDisconnected(String devId, String uuid, String devName, boolean isNormal) {
                events.add("disconnected");
            }
        };
    }

    /** Records a command's result: "ok", or the error's text. */
    static IResultCallback resultRecorder(List<String> results) {
        return new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                results.add(error);
            }

            @Override
            public void onSuccess() {
                results.add("ok");
            }
        };
    }

    /** Records an upgrade's progress: each percent, "success", "fail". */
    static OnBleUpgradeListener upgradeRecorder(List<String> progress) {
        return new OnBleUpgradeListener() {
            @Override
            public void onUpgrade(int percent) {
                progress.add(String.valueOf(percent));
            }

            @Override
            public void onSuccess() {
                progress.add("success");
            }

            @Override
            public void onFail(String code, String msg) {
                progress.add("fail");
            }
        };
    }

    /** A reply's data: a number as one byte, a text as [length 1][UTF-8], bytes as they are. */
    static byte[] bytes(Object... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof Integer) {
                // Only the low 8 bits are written, so 300 would become 44.
                out.write((Integer) part);
            } else {
                byte[] bytes = part instanceof String ? ((String) part).getBytes(java.nio.charset.StandardCharsets.UTF_8) : (byte[]) part;
                if (part instanceof String) {
                    // The length is one byte, so a text over 255 bytes would wrap. Any part that
                    // is not an Integer or a String must be a byte[], or the cast throws.
                    out.write(bytes.length);
                }
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    static void idle() {
        // 20 rounds advance the looper by 1 s and sleep about 100 ms in real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
