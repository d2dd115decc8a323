/*
 * Reads an upgrade binary into memory on a background task, records its MD5 and whole-file CRC32,
 * and then serves it as fixed 16-byte chunks. Each chunk is framed with a running packet index and
 * a checksum computed by BLEJniLib. loadFileAsync must have posted message 302 to the handler
 * before getRequestPackage, getFileLength or getProgress is called, since all three read fileData;
 * a missing or unreadable file posts 303 instead. offset and index form the shared cursor: each
 * getRequestPackage call advances both, and a completed load resets them to zero.
 */
package com.tuya.smart.common;

import android.os.Message;

import com.tuya.ble.jni.BLEJniLib;
import com.tuya.smart.android.common.task.TuyaExecutor;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.SafeHandler;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 第一代BLE低功耗蓝牙协议升级数据处理模块
 */
public class BleUpgradeDataModel {

    private static final String TAG = "BLEUpgradeDataModel";
    private SafeHandler handler;
    private String packagePath;
    private int index = 0;
    /**
     * Byte position in fileData where the next chunk starts.
     */
    private int offset;
    private int packetSize;
    private int crc32 = 0;
    // 二进制文件对应的byte数组
    private byte[] fileData;
    // 二进制文件对应的md5
    private byte[] md5;

    public BleUpgradeDataModel(SafeHandler handler, String packagePath) {
        this.handler = handler;
        this.packagePath = packagePath;
        // Chunk size is fixed at 16 here, matching the 16-byte block each frame carries.
        packetSize = 16;
        offset = 0;
    }

    /**
     * Frame order is index, then the 16-byte block, then its checksum; for a 40-byte file the
     * calls return blocks for bytes 0-15, 16-31 and 32-39, then null.
     */
    public byte[] getRequestPackage() {
        L.i(TAG, "getRequestPackage: index = " + index + ", offset = " + offset + ", length = " + fileData.length + ", percent = " + offset * 1.0f / fileData.length);
        if (offset >= fileData.length) {
            L.e(TAG, "getRequestPackage:  send Over");
            return null;
        }
        // Pre-filled with 0xFF so a final slice shorter than 16 bytes leaves its tail as 0xFF
        // padding, and the checksum always covers all 16 bytes.
        byte[] crc = new byte[16];
        Arrays.fill(crc, (byte) 0xFF);

        byte[] tmp = FrameByteUtils.subBytes(fileData, offset, packetSize);

        // 原始文件偏移
        offset += tmp.length;
        System.arraycopy(tmp, 0, crc, 0, tmp.length);
        byte[] num = FrameByteUtils.shortToBytesBigEndian(index);
        byte[] crc32_value = FrameByteUtils.shortToBytesBigEndian(BLEJniLib.crc4otaPackage(crc, 16));
        // Incremented only after encoding, so the first frame carries index 0.
        index++;
        List<byte[]> list = new ArrayList<>(3);
        list.add(num);
        list.add(crc);
        list.add(crc32_value);
        return FrameByteUtils.concatAll(list);
    }

    public int getIndex() {
        return index;
    }

    public int getFileLength() {
        return fileData.length;
    }

    public int getCrc32() {
        return crc32;
    }

    public int getProgress() {
        if (index == 0) {
            return 0;
        }
        // Truncated whole percent of bytes handed out, e.g. offset 48 of a 100-byte file gives 48.
        return (int) (100.0f * (offset * 1.0f / fileData.length));
    }

    /**
     * 异步读文件
     */
    public void loadFileAsync(final int cmdId) {
        TuyaExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
            @Override
            public void run() {
                L.d(TAG, "getExecutorService ...execute  mPackagePath " + packagePath);
                File bin = new File(packagePath);
                if (!bin.exists()) {
                    L.d(TAG, "bin file not exist. ");
                    handler.sendEmptyMessage(303);
                    return;
                }
                try {
                    Long length = bin.length();
                    fileData = new byte[length.intValue()];
                    int re;
                    try (FileInputStream in = new FileInputStream(bin)) {
                        re = in.read(fileData);
                    }
                    MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                    md5 = md5Digest.digest(fileData);
                    L.d(TAG, "read ok,send a  MSG_BLE_UPGRADE_CACHE_READY re = " + re + ", md5 = " + HexFormatter.toHexDashedString(md5));

                    // Resetting the cursor after the read makes a reload restart the transfer from
                    // the first chunk.
                    crc32 = Crc32Calculator.calculate(fileData);
                    offset = 0;
                    index = 0;
                    Message message = Message.obtain();
                    message.what = 302;
                    // cmdId is handed back to the handler in arg1 alongside the ready code.
                    message.arg1 = cmdId;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(303);
                }
            }
        });
    }

}
