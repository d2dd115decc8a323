// Stand-in for the BLE SDK: a reassembled packet from a device. parse(key) opens the packet the
// way CryptoUtils.encryptFrame seals one ([mode][16-byte IV][AES-CBC data], mode 0 plain), reads
// the frame that CryptoUtils.buildCommandFrame lays out ([sn 4][ack sn 4][code 2][length 2][data]
// [CRC16]) and decodes the typed reply of its code from the data. That layout is the stand-in's
// own, numbers big-endian, a text or byte string as [length 1][bytes]:
// - 0 device info: [bound 1][device version][protocol version][MCU version][srand][auth key]
//   [dev id] (bound 0 means not bound)
// - 1 pair, 2 dps sent, 3 status query, 5 unbind, 6 reset, 33 Wi-Fi info: [status 1], 0 done
// - 12 OTA start: [status 1, 0 allowed][OTA version 1][largest packet 2]
// - 13 OTA file: [state 1][length the device holds 4][its CRC-32 4]
// - 14 OTA offset: [offset 4]; 15 OTA packet, 16 OTA result: [state 1]; 34 Wi-Fi join: [type 1]
// - 32769 dp report: dp records [id 1][type 1][length 1][value], as CryptoUtils.buildPacketBatch
//   writes them; 32771 timed dp report: [dp time 4] then the records
// - 32785, 32786 time requests: no data
// A reply whose data is shorter than its layout, or of another code, reads as not successful.
package com.tuya.sdk.ble.core.packet.bean;

import com.tuya.sdk.ble.core.bean.BLEDpBean;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Ret {
    public int version;
    public byte[] raw;
    public int sn;
    public int ackSn;
    /** The frame's code, or -1 when the packet could not be opened or its CRC is wrong. */
    public int code = -1;
    public byte[] data;
    public Reps reps = new Reps();

    public void parse(byte[] key) {
        try {
            byte[] frame;
            if (raw[0] == 0) {
                frame = Arrays.copyOfRange(raw, 1, raw.length);
            } else {
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(raw, 1, 16));
                frame = cipher.doFinal(raw, 17, raw.length - 17);
            }
            ByteBuffer in = ByteBuffer.wrap(frame);
            int sn = in.getInt();
            int ackSn = in.getInt();
            int code = in.getShort() & 0xFFFF;
            byte[] data = new byte[in.getShort() & 0xFFFF];
            in.get(data);
            int crc = in.getShort() & 0xFFFF;
            if (crc != crc16(frame, in.position() - 2)) {
                return;
            }
            this.sn = sn;
            this.ackSn = ackSn;
            this.data = data;
            this.code = code;
        } catch (Exception e) {
            code = -1;
            return;
        }
        try {
            reps = decode(code, ByteBuffer.wrap(data));
            reps.success = true;
        } catch (RuntimeException e) {
            reps = new Reps();
        }
    }

    private static Reps decode(int code, ByteBuffer in) {
        switch (code) {
            case 0: {
                DeviceInfoRep rep = new DeviceInfoRep();
                rep.isBind = in.get() != 0;
                rep.deviceVersion = text(in);
                rep.protocolVersion = text(in);
                rep.mcuVersion = text(in);
                rep.srand = bytes(in);
                rep.authKey = text(in);
                rep.devId = text(in);
                return rep;
            }
            case 1: {
                PairRep rep = new PairRep();
                rep.bindStatus = in.get() == 0;
                return rep;
            }
            case 2: {
                DpsSendRep rep = new DpsSendRep();
                rep.status = in.get() == 0;
                return rep;
            }
            case 3: {
                DeviceStatusSendRep rep = new DeviceStatusSendRep();
                rep.status = in.get() == 0;
                return rep;
            }
            case 5: {
                UnbindRep rep = new UnbindRep();
                rep.status = in.get() == 0;
                return rep;
            }
            case 6: {
                ResetRep rep = new ResetRep();
                rep.status = in.get() == 0;
                return rep;
            }
            case 33: {
                SendWiFiInfoRep rep = new SendWiFiInfoRep();
                rep.status = in.get() == 0;
                return rep;
            }
            case 12: {
                OTAStartRep rep = new OTAStartRep();
                rep.allowUpdate = in.get() == 0;
                rep.otaVersion = in.get() & 0xFF;
                rep.maxLimit = in.getShort() & 0xFFFF;
                return rep;
            }
            case 13: {
                OTAFileRep rep = new OTAFileRep();
                rep.state = in.get() & 0xFF;
                rep.alreadyLength = in.getInt();
                rep.alreadyCRC32 = in.getInt();
                return rep;
            }
            case 14: {
                OTAOffsetRep rep = new OTAOffsetRep();
                rep.offset = in.getInt();
                return rep;
            }
            case 15: {
                OTASendRep rep = new OTASendRep();
                rep.state = in.get() & 0xFF;
                return rep;
            }
            case 16: {
                OTAResultRep rep = new OTAResultRep();
                rep.state = in.get() & 0xFF;
                return rep;
            }
            case 34: {
                WiFiConfigResultRep rep = new WiFiConfigResultRep();
                rep.type = in.get() & 0xFF;
                return rep;
            }
            case 32769: {
                DpsReportRep rep = new DpsReportRep();
                rep.bleDpResponseBean = dps(in);
                return rep;
            }
            case 32771: {
                TimeDpsReportRep rep = new TimeDpsReportRep();
                rep.dpTime = in.getInt();
                rep.bleDpResponseBean = dps(in);
                return rep;
            }
            case 32785:
                return new Time1ReqRep();
            case 32786:
                return new Time2ReqRep();
            default:
                throw new IllegalArgumentException("no reply of code " + code);
        }
    }

    public static byte[] bytes(ByteBuffer in) {
        byte[] bytes = new byte[in.get() & 0xFF];
        in.get(bytes);
        return bytes;
    }

    /** A text, [length 1][UTF-8]. */
    public static String text(ByteBuffer in) {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    /** The dp records up to the end of the data; none is an error. */
    public static BLEDpResponseBean dps(ByteBuffer in) {
        BLEDpResponseBean bean = new BLEDpResponseBean();
        do {
            int id = in.get() & 0xFF;
            int type = in.get() & 0xFF;
            bean.getDpList().add(new BLEDpBean(id, type, bytes(in)));
        } while (in.hasRemaining());
        return bean;
    }

    /** CRC-16/MODBUS of the first len bytes. */
    private static int crc16(byte[] bytes, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    @Override
    public String toString() {
        return "Ret{version=" + version + ", sn=" + sn + ", ackSn=" + ackSn + ", code=" + code + "}";
    }
}
