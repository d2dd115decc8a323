package com.tuya.smart.common;

import com.tuya.sdk.ble.core.bean.DataParseBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the records of a device's data channel. The first package is the header: the id of the
 * dp that holds each record's time, the number of other dps, then each dp as id, type (0 raw,
 * 1 bool, 2 value, 3 string, 4 enum) and length. Every record then holds its time (4 bytes,
 * big-endian) and each dp's value in that order.
 */
public class DataParser {

    /** The header, or null when it is not one. */
    public static DataParseBean parseStart(String deviceId, byte[] data) {
        // The length must match the dp count exactly; 2 dps need 2 + 3 * 2 = 8 bytes.
        if (data == null || data.length < 2 || data.length != 2 + 3 * (data[1] & 0xFF)) {
            return null;
        }
        DataParseBean bean = new DataParseBean();
        bean.timeDpId = data[0] & 0xFF;
        bean.dpDesList = new ArrayList<>();
        for (int at = 2; at < data.length; at += 3) {
            DataParseBean.DpDes des = new DataParseBean.DpDes();
            des.dpId = data[at] & 0xFF;
            des.type = data[at + 1] & 0xFF;
            des.len = data[at + 2] & 0xFF;
            bean.dpDesList.add(des);
        }
        return bean;
    }

    /** The records of a package, or null when it does not hold whole records. */
    public static List<DataParseBean.BatchDps> parseBatch(String deviceId, byte[] data, int timeDpId, List<DataParseBean.DpDes> dpDesList) {
        // A record is 4 time bytes plus each dp's length: dps of 1 and 4 bytes give 9 bytes.
        int size = 4;
        for (DataParseBean.DpDes des : dpDesList) {
            size += des.len;
        }
        // Empty data, or data that ends in a partial record, refuses the whole package.
        if (data == null || data.length == 0 || data.length % size != 0) {
            return null;
        }
        List<DataParseBean.BatchDps> records = new ArrayList<>();
        for (int at = 0; at < data.length; at += size) {
            DataParseBean.BatchDps record = new DataParseBean.BatchDps();
            record.time = readUnsigned(data, at, 4);
            record.dps = new LinkedHashMap<>();
            int offset = at + 4;
            for (DataParseBean.DpDes des : dpDesList) {
                // Keyed by dp id as text, in header order. A dp id repeated in the header keeps
                // its last value.
                record.dps.put(String.valueOf(des.dpId), value(des, data, offset));
                offset += des.len;
            }
            records.add(record);
        }
        return records;
    }

    /** A whole transfer: the header followed by the records; null when either is broken. */
    public static DataParseBean parseBytes(String deviceId, byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            return null;
        }
        int headerLength = 2 + 3 * (bytes[1] & 0xFF);
        // A transfer that holds only a header has no records and is refused.
        if (bytes.length <= headerLength) {
            return null;
        }
        DataParseBean bean = parseStart(deviceId, java.util.Arrays.copyOf(bytes, headerLength));
        if (bean == null) {
            return null;
        }
        bean.batchDps = parseBatch(deviceId, java.util.Arrays.copyOfRange(bytes, headerLength, bytes.length), bean.timeDpId, bean.dpDesList);
        return bean.batchDps == null ? null : bean;
    }

    private static long readUnsigned(byte[] data, int at, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            // Unsigned big-endian; 4 bytes fit in a long without turning negative.
            value = value << 8 | (data[at + i] & 0xFF);
        }
        return value;
    }

    private static Object value(DataParseBean.DpDes des, byte[] data, int at) {
        switch (des.type) {
            case 1:
                // Any nonzero first byte is true; the dp's other bytes are ignored.
                return data[at] != 0;
            case 2:
            case 4:
                // The int cast turns a 4-byte value of 0x80000000 or more negative.
                return (int) readUnsigned(data, at, des.len);
            case 3:
                return new String(data, at, des.len, StandardCharsets.UTF_8);
            default:
                // Raw, and any type not listed, comes back as hex text.
                return HexByteUtils.bytesToHex(java.util.Arrays.copyOfRange(data, at, at + des.len));
        }
    }
}
