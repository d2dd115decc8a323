// Stand-in for the native BLE protocol library, which can't be had: a plain stand-in that lets
// the code run. Each request it is asked to build is recorded with its arguments, and the bytes
// handed back are the ones a test gave for that request (by default the request's name). Each
// notification is recorded, and parsing it hands back the next bean a test queued. It never
// computes a device's protocol.
package com.tuya.ble.jni;

import com.tuya.sdk.ble.core.bean.RequestPackage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BLEJniLib {
    private static final BLEJniLib INSTANCE = new BLEJniLib();

    /** A request that was built: its name and arguments. */
    public static final class Request {
        public final String name;
        public final List<Object> args;

        Request(String name, Object... args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }
    }

    /** What each request was built from, in order. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** The bytes to hand back for a request, by name. */
    public final Map<String, byte[]> given = new ConcurrentHashMap<>();
    /** The beans that parsing the next complete notifications gives. */
    public final Queue<Object> parsed = new ConcurrentLinkedQueue<>();
    public final List<byte[]> notifications = new CopyOnWriteArrayList<>();

    public static BLEJniLib getInstance() {
        return INSTANCE;
    }

    private byte[] bytes(String name, Object... args) {
        requests.add(new Request(name, args));
        return given.getOrDefault(name, name.getBytes(StandardCharsets.US_ASCII));
    }

    private List<RequestPackage> packages(String name, Object... args) {
        return new ArrayList<>(Collections.singletonList(new RequestPackage(bytes(name, args))));
    }

    public Object parseNotification(byte[] data, Object parser) {
        notifications.add(data);
        return parsed.poll();
    }

    public byte[] buildDeviceInfoRequest() {
        return bytes("deviceInfo");
    }

    public List<RequestPackage> buildPasswordSetRequest(String loginKey) {
        return packages("passwordSet", loginKey);
    }

    public List<RequestPackage> buildPairRequest(String uuid, String loginKey, byte[] sessionKey) {
        return packages("pair", uuid, loginKey, sessionKey);
    }

    public List<RequestPackage> buildActivationRequest() {
        return packages("activation");
    }

    public List<RequestPackage> buildReportAckRequest() {
        return packages("reportAck");
    }

    public List<RequestPackage> buildSubTypeRequest(int subType, byte[] data) {
        return packages("subType", subType, data);
    }

    public List<RequestPackage> buildCommandRequest() {
        return packages("command");
    }

    public List<RequestPackage> buildDpRequest(int[] dpIds, int[] types, int[] lengths, byte[][] data, byte[] sessionKey) {
        return packages("dp", dpIds, types, lengths, data, sessionKey);
    }

    public List<RequestPackage> buildOtaRequest() {
        return packages("ota");
    }

    public List<RequestPackage> buildOtaFileInfoRequest(byte[] fileInfo, int length) {
        return packages("otaFileInfo", fileInfo, length);
    }

    public List<RequestPackage> buildOtaOffsetRequest(byte[] offset) {
        return packages("otaOffset", offset);
    }

    public List<RequestPackage> buildOtaDataRequest(byte[] data) {
        return packages("otaData", data);
    }

    public List<RequestPackage> buildOtaEndRequest() {
        return packages("otaEnd");
    }

    public byte[] buildOtaV1EndRequest(int index, int length, int crc32) {
        return bytes("otaV1End", index, length, crc32);
    }

    /** Derives a 16-byte session key from the input: its MD5. */
    public static void madeSessionKey(byte[] input, byte index, byte[] out) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input);
            System.arraycopy(digest, 0, out, 0, Math.min(out.length, digest.length));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The CRC-16/MODBUS of the first length bytes of an OTA block. */
    public static int crc4otaPackage(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
