/*
 * Prepares an upgrade binary for the second protocol generation. A background load reads the file
 * and its MD5, buildFileInfo turns them into a head-prefixed file-info packet, and
 * getRequestPackage then streams chunks of packetSize bytes, each with its own index, length and
 * CRC32. For resuming, getFileAccessIndex checks a device's report of what it already holds and
 * returns a byte count, which setOffsetIndex can apply to the shared offset and index cursor.
 * Every method that reads fileData needs loadFileAsync to have posted 302 first; unlike the
 * first-generation model, this load leaves offset and index as they are.
 */
package com.tuya.smart.common;

import android.os.Message;

import com.tuya.sdk.ble.core.bean.OTA2AccessBean;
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
 * 第二代BLE低功耗蓝牙协议升级数据处理模块
 */
public class BleUpgradeV2DataModel {

    private static final String TAG = "BLEUpgradeV2DataModel";
    private SafeHandler handler;
    private String packagePath;
    private int index = 0;
    private int offset = 0;
    /**
     * Default chunk size; setPacketSize only accepts values of 10 or more.
     */
    private int packetSize = 10;
    // 二进制文件对应的byte数组
    private byte[] fileData;
    // 二进制文件对应的md5
    private byte[] md5;

    public BleUpgradeV2DataModel(SafeHandler handler, String packagePath) {
        this.handler = handler;
        this.packagePath = packagePath;
        index = 0;
    }

    /**
     * Frame order is index, chunk length, CRC32 of the chunk, then the chunk; crc32_value holds
     * the length and crc32 the checksum. With packetSize 10 and a 25-byte file the chunks are 10,
     * 10 and 5 bytes, and the fourth call returns null.
     */
    public byte[] getRequestPackage() {
        L.i(TAG, "getRequestPackage: index = " + index + ", offset = " + offset + ", length = " + fileData.length + ", percent = " + offset * 1.0f / fileData.length);
        if (offset >= fileData.length) {
            L.e(TAG, "getRequestPackage:  send Over");
            return null;
        }

        byte[] tmp = FrameByteUtils.subBytes(fileData, offset, packetSize);

        // 原始文件偏移
        offset += tmp.length;

        byte[] crc32 = ByteOrderUtils.intToBytes4LE(Crc32Calculator.calculate(tmp));
        byte[] crc32_value = ByteOrderUtils.intToBytes2LE(tmp.length);
        byte[] num = ByteOrderUtils.intToBytes2LE(index);
        index++;
        List<byte[]> list = new ArrayList<>();
        list.add(num);
        list.add(crc32_value);
        list.add(crc32);
        list.add(tmp);
        return FrameByteUtils.concatAll(list);
    }

    // 构造文件信息包
    public byte[] buildFileInfo(String versName) {
        if (fileData == null) {
            handler.sendEmptyMessage(303);
            return null;
        }

        List<byte[]> list = new ArrayList<>();
        byte[] versionName = ByteStringUtils.utf8ToBytes(versName);
        list.add(versionName);
        list.add(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
        list.add(md5);
        list.add(ByteOrderUtils.intToBytes4LE(fileData.length));
        list.add(ByteOrderUtils.intToBytes4LE(Crc32Calculator.calculate(fileData)));

        // 保留位
        byte[] reserved = new byte[16];
        Arrays.fill(reserved, (byte) 0);
        list.add(reserved);
        byte[] packageV = FrameByteUtils.concatAll(list);
        L.i(TAG, "packageFileInfo: value = " + HexFormatter.toHexDashedString(packageV));
        // The head is computed over the finished body, so changing any body field changes both
        // head values.
        byte[] head = FrameByteUtils.concat(ByteOrderUtils.intToBytes4LE(packageV.length), ByteOrderUtils.intToBytes4LE(Crc32Calculator.calculate(packageV)));
        byte[] result = FrameByteUtils.concat(head, packageV);
        L.i(TAG, "packageFileInfo: head = " + HexFormatter.toHexDashedString(head));
        L.i(TAG, "packageFileInfo: packageV = " + HexFormatter.toHexDashedString(result));
        return result;
    }

    public int getIndex() {
        return index;
    }

    public int getProgress() {
        if (index == 0) {
            return 0;
        }
        return (int) (100.0f * (offset * 1.0f / fileData.length));
    }

    /**
     * Resume is allowed only when the device's MD5 equals the loaded file's and the CRC32 of the
     * first alreadyIndex bytes matches alreadyCrc. For example, a report of 4096 bytes with a
     * matching CRC returns 4096, while any mismatch returns 0 so sending starts over.
     */
    public int getFileAccessIndex(OTA2AccessBean ota2AccessBean) {
        if (Arrays.equals(ota2AccessBean.getMd5(), md5)) {
            int alreadyCrc = ota2AccessBean.getAlreadyCrc();
            int alreadyByteCount = ota2AccessBean.getAlreadyIndex();
            byte[] subBytes = FrameByteUtils.subBytes(fileData, 0, alreadyByteCount);
            int crc = Crc32Calculator.calculate(subBytes);
            if (alreadyCrc == crc) {
                return alreadyByteCount;
            }
        } else {
            L.e(TAG, "getFileAccessIndex: md5 is not equal ，start from 0");
        }

        return 0;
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

                    Message message = Message.obtain();
                    message.what = 302;
                    message.arg1 = cmdId;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(303);
                }
            }
        });
    }

    /**
     * i is a byte offset into the file; index restarts at 0, so frames after a resume are numbered
     * from 0 even when offset is nonzero.
     */
    public void setOffsetIndex(int i) {
        L.e(TAG, "setOffsetIndex() called with: offsetIndex = [" + i + "]");
        offset = i;
        index = 0;
    }

    /**
     * Values under 10 are raised to 10, e.g. 4 becomes 10 while 128 is kept.
     */
    public void setPacketSize(int i) {
        if (i < 10) {
            i = 10;
        }
        packetSize = i;
    }
}
