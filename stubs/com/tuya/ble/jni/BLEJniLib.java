// Stand-in for the native BLE protocol library of protocol v1, which can't be had. It builds
// request bytes from their arguments and decodes a device's notifications into beans, in a plain
// layout of its own, numbers big-endian, a text or byte string as [length 1][bytes] and dp records
// as [id 1][type 1][length 1][value] (read as Ret reads them):
// - a request: [type 1][sealed 1][plain length 2][payload]; sealed 1 means the payload is AES-CBC
//   under the session key (IV the key, zero-padded to 16 bytes). Types: 0 device info, 1 pair
//   (uuid then login key, sealed), 2 dps (dp records, sealed), 3 report ack, 5 password set (login
//   key), 6 command, 7 activation, 10 sub-type ([sub type 1][data]), 11 OTA offset, 12 OTA
//   request, 13 OTA file info, 14 OTA data, 15 OTA end, 16 OTA v1 end ([index 4][length 4]
//   [CRC-32 4]).
// - a notification: [length 2][type 1][payload], length counting type and payload, and may come in
//   several pieces; until the last piece parsing gives null. Payloads by type: 0 device info
//   ([device version][protocol version][random][auth key]); 3 and 4 dp reports (dp records); 10
//   [sub type 1], with sub type 133 followed by [dp time 4] and dp records; 11 OTA index ([status
//   1][index 4]); 13 OTA file check ([status 1][MD5 16][index 4][CRC-32 4]); 16 OTA v1 result
//   ([status 1]); 0x80 + type: a result sealed under the session key, as text; any other type
//   [result 1], then for 12 [OTA version 1][largest packet 2].
package com.tuya.ble.jni;

import com.tuya.sdk.ble.core.bean.BLEDevInfoBean;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.bean.BLEOtaBean;
import com.tuya.sdk.ble.core.bean.ExtTypeResponseBean;
import com.tuya.sdk.ble.core.bean.NormalResponseBean;
import com.tuya.sdk.ble.core.bean.NormalResponseSecretBean;
import com.tuya.sdk.ble.core.bean.OTA2AccessBean;
import com.tuya.sdk.ble.core.bean.OTA2IndexBean;
import com.tuya.sdk.ble.core.bean.RequestPackage;
import com.tuya.sdk.ble.core.bean.TimeDpResponseBean;
import com.tuya.sdk.ble.core.packet.bean.Ret;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BLEJniLib {
    private static final BLEJniLib INSTANCE = new BLEJniLib();

    /** The pieces of a notification received so far, by parser. */
    private final Map<Object, ByteArrayOutputStream> partial = Collections.synchronizedMap(new WeakHashMap<>());

    public static BLEJniLib getInstance() {
        return INSTANCE;
    }

    private static byte[] request(int type, byte[] sessionKey, byte[] payload) {
        byte[] body = payload;
        if (sessionKey != null) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(sessionKey));
                body = cipher.doFinal(Arrays.copyOf(payload, (payload.length + 15) / 16 * 16));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return ByteBuffer.allocate(4 + body.length).put((byte) type).put((byte) (sessionKey == null ? 0 : 1))
                .putShort((short) payload.length).put(body).array();
    }

    private static List<RequestPackage> packages(int type, byte[] sessionKey, byte[] payload) {
        return new ArrayList<>(Collections.singletonList(new RequestPackage(request(type, sessionKey, payload))));
    }

    private static List<RequestPackage> packages(int type, byte[] payload) {
        return packages(type, null, payload);
    }

    /** A notification's bean once all its pieces are in, else null. */
    public Object parseNotification(byte[] data, Object parser) {
        ByteArrayOutputStream received = partial.computeIfAbsent(parser, key -> new ByteArrayOutputStream());
        received.write(data, 0, data.length);
        byte[] message = received.toByteArray();
        int length = message.length < 2 ? -1 : ((message[0] & 0xFF) << 8) | (message[1] & 0xFF);
        if (length < 0 || message.length < 2 + length) {
            return null;
        }
        partial.remove(parser);
        try {
            return decode(ByteBuffer.wrap(message, 2, length));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object decode(ByteBuffer in) {
        int type = in.get() & 0xFF;
        switch (type) {
            case 0: {
                BLEDevInfoBean bean = new BLEDevInfoBean();
                bean.deviceVersion = Ret.text(in);
                bean.protocolVersion = Ret.text(in);
                bean.random = Ret.bytes(in);
                bean.authKey = Ret.text(in);
                return bean;
            }
            case 3:
            case 4: {
                BLEDpResponseBean bean = Ret.dps(in);
                bean.setType(type);
                return bean;
            }
            case 10: {
                int subType = in.get() & 0xFF;
                if (subType != 133) {
                    ExtTypeResponseBean bean = new ExtTypeResponseBean();
                    bean.type = type;
                    bean.subType = subType;
                    return bean;
                }
                TimeDpResponseBean bean = new TimeDpResponseBean();
                bean.type = type;
                bean.subType = subType;
                bean.dpTime = in.getInt();
                bean.dpResponseBean = Ret.dps(in);
                return bean;
            }
            case 11: {
                OTA2IndexBean bean = new OTA2IndexBean();
                bean.type = type;
                bean.status = in.get() & 0xFF;
                bean.index = in.getInt();
                return bean;
            }
            case 13: {
                OTA2AccessBean bean = new OTA2AccessBean();
                bean.type = type;
                bean.status = in.get() & 0xFF;
                bean.md5 = new byte[16];
                in.get(bean.md5);
                bean.alreadyIndex = in.getInt();
                bean.alreadyCrc = in.getInt();
                return bean;
            }
            case 16: {
                BLEOtaBean bean = new BLEOtaBean();
                bean.status = in.get() & 0xFF;
                return bean;
            }
            default:
                if (type >= 0x80) {
                    NormalResponseSecretBean bean = new NormalResponseSecretBean();
                    bean.type = type - 0x80;
                    bean.data = new byte[in.remaining()];
                    in.get(bean.data);
                    return bean;
                }
                NormalResponseBean bean = new NormalResponseBean();
                bean.type = type;
                bean.data = in.get() & 0xFF;
                if (type == 12 && bean.data == 0) {
                    bean.version = in.get() & 0xFF;
                    bean.maximum = in.getShort() & 0xFFFF;
                }
                return bean;
        }
    }

    public byte[] buildDeviceInfoRequest() {
        return request(0, null, new byte[0]);
    }

    public List<RequestPackage> buildPasswordSetRequest(String loginKey) {
        return packages(5, loginKey.getBytes(StandardCharsets.UTF_8));
    }

    public List<RequestPackage> buildPairRequest(String uuid, String loginKey, byte[] sessionKey) {
        return packages(1, sessionKey, (uuid + loginKey).getBytes(StandardCharsets.UTF_8));
    }

    public List<RequestPackage> buildActivationRequest() {
        return packages(7, new byte[0]);
    }

    public List<RequestPackage> buildReportAckRequest() {
        return packages(3, new byte[0]);
    }

    public List<RequestPackage> buildSubTypeRequest(int subType, byte[] data) {
        return packages(10, ByteBuffer.allocate(1 + data.length).put((byte) subType).put(data).array());
    }

    public List<RequestPackage> buildCommandRequest() {
        return packages(6, new byte[0]);
    }

    public List<RequestPackage> buildDpRequest(int[] dpIds, int[] types, int[] lengths, byte[][] data, byte[] sessionKey) {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (int i = 0; i < dpIds.length; i++) {
            records.write(dpIds[i]);
            records.write(types[i]);
            records.write(lengths[i]);
            records.write(data[i], 0, lengths[i]);
        }
        return packages(2, sessionKey, records.toByteArray());
    }

    public List<RequestPackage> buildOtaRequest() {
        return packages(12, new byte[0]);
    }

    public List<RequestPackage> buildOtaFileInfoRequest(byte[] fileInfo, int length) {
        return packages(13, Arrays.copyOf(fileInfo, length));
    }

    public List<RequestPackage> buildOtaOffsetRequest(byte[] offset) {
        return packages(11, offset);
    }

    public List<RequestPackage> buildOtaDataRequest(byte[] data) {
        return packages(14, data);
    }

    public List<RequestPackage> buildOtaEndRequest() {
        return packages(15, new byte[0]);
    }

    public byte[] buildOtaV1EndRequest(int index, int length, int crc32) {
        return request(16, null, ByteBuffer.allocate(12).putInt(index).putInt(length).putInt(crc32).array());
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
