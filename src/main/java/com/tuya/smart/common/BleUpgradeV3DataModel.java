/*
 * Prepares an upgrade binary for the third protocol generation, tagging every frame and the
 * file-info packet with the file type given to the constructor and writing numbers big-endian.
 * loadFileAsync parses the dotted version name into four bytes, reads the file and its MD5, and
 * posts 302, or 303 on failure, without a command id. buildFileInfo, getRequestPackage,
 * getFileAccessIndex and getProgress all rely on that load. Chunks carry a CRC16, and resume is
 * checked against a prefix CRC32 alone, giving a byte count that setOffsetIndex can apply.
 */
package com.tuya.smart.common;

import android.os.Handler;

import com.tuya.sdk.ble.core.packet.bean.OTAFileRep;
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
 * 第三代BLE低功耗蓝牙协议升级数据处理模块
 */
public class BleUpgradeV3DataModel {

    private static final String TAG = "BLEUpgradeV3DataModel";
    private int fileType;
    private Handler handler;
    private String packagePath;
    private int index;
    private int offset = 0;
    private String versionName;
    private int packetSize = 10;
    // 二进制文件对应的byte数组
    private byte[] fileData;
    // 二进制文件对应的md5
    private byte[] md5;
    // 版本名称对应的byte数组
    private byte[] versionBytes = new byte[]{0, 0, 0, 0};

    public BleUpgradeV3DataModel(SafeHandler handler, int type, String versionName, String packagePath) {
        this.handler = handler;
        this.versionName = versionName;
        this.fileType = type;
        this.packagePath = packagePath;
        this.index = 0;
    }

    /**
     * Frame order is file type byte, index, body length, CRC16 of the body, then the body; null
     * once the whole file has been sent.
     */
    public byte[] getRequestPackage() {
        L.i(TAG, "getRequestPackage: index = " + index + ", offset = " + offset + ", length = " + fileData.length + ", percent = " + offset * 1.0f / fileData.length);
        if (offset >= fileData.length) {
            L.e(TAG, "getRequestPackage:  send Over");
            return null;
        }

        byte[] body = FrameByteUtils.subBytes(fileData, offset, packetSize);
        offset += body.length;

        byte[] index_value = ByteOrderUtils.intToBytes2BE(index);
        byte[] length_value = ByteOrderUtils.intToBytes2BE(body.length);
        byte[] crc16 = Crc16Utils.crc16(body);
        index++;
        List<byte[]> list = new ArrayList<>();
        list.add(new byte[]{(byte) fileType});
        list.add(index_value);
        list.add(length_value);
        list.add(crc16);
        list.add(body);
        return FrameByteUtils.concatAll(list);
    }

    // 构造文件信息包
    public byte[] buildFileInfo(String versName) {
        if (fileData == null) {
            handler.sendEmptyMessage(303);
            return null;
        }
        List<byte[]> list = new ArrayList<>();
        list.add(new byte[]{(byte) fileType});
        byte[] versionName = ByteStringUtils.utf8ToBytes(versName);
        list.add(versionName);
        list.add(versionBytes);
        list.add(md5);
        list.add(ByteOrderUtils.intToBytes4BE(fileData.length));
        list.add(ByteOrderUtils.intToBytes4BE(Crc32Calculator.calculate(this.fileData)));
        return FrameByteUtils.concatAll(list);
    }

    /**
     * Only the CRC32 of the first alreadyLength bytes is compared, with no MD5 check; a match
     * returns alreadyLength, while a mismatch or any exception returns 0.
     */
    public int getFileAccessIndex(OTAFileRep ota3AccessBean) {
        try {
            byte[] subBytes = FrameByteUtils.subBytes(fileData, 0, ota3AccessBean.alreadyLength);
            int crc = Crc32Calculator.calculate(subBytes);
            if (crc == ota3AccessBean.alreadyCRC32) {
                return ota3AccessBean.alreadyLength;
            } else {
                L.e(TAG, "getFileAccessIndex:  crc32 is not equal ，start from 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getIndex() {
        return index;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * Truncated percent of bytes sent, and 0 while index is 0, which setOffsetIndex restores.
     */
    public int getProgress() {
        if (index == 0) {
            return 0;
        }
        return (int) (100.0f * (offset * 1.0f / fileData.length));
    }

    /**
     * 异步读文件
     */
    public void loadFileAsync() {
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
                    // Parts are placed from the right: "1.2.3" gives {0, 1, 2, 3} and "2.10" gives
                    // {0, 0, 2, 10}. More than four parts makes 3 - i negative, and a non-numeric
                    // part fails to parse; either exception ends in message 303.
                    String[] strArray = versionName.split("\\.");
                    int intArray = strArray.length;
                    // Clearing first keeps the leading bytes zero when a shorter version replaces
                    // a longer one.
                    Arrays.fill(versionBytes, (byte) 0);
                    for (int i = 0; i < intArray; i++) {
                        versionBytes[3 - i] = (byte) Integer.parseInt(strArray[intArray - 1 - i]);//INT转BYTE只保留int最后面的8为(bit),并直接把最高位拿来作为符号位,所以当最高位为1时,其值会因为符号位的变化而改变.
                    }
                    Long length = bin.length();
                    fileData = new byte[length.intValue()];
                    int re;
                    try (FileInputStream in = new FileInputStream(bin)) {
                        re = in.read(fileData);
                    }
                    MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                    md5 = md5Digest.digest(fileData);
                    L.d(TAG, "read ok,send a  MSG_BLE_UPGRADE_CACHE_READY re = " + re + ", md5 = " + HexFormatter.toHexDashedString(md5));
                    // No cmdId is attached here, unlike the earlier models.
                    handler.sendEmptyMessage(302);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(303);
                }
            }
        });
    }

    public void setOffsetIndex(int i) {
        L.e(TAG, "setOffsetIndex() called with: offsetIndex = [" + i + "]");
        offset = i;
        index = 0;
    }

    /**
     * Values under 10 are raised to 10.
     */
    public void setPacketSize(int i) {
        if (i < 10) {
            i = 10;
        }
        packetSize = i;
    }
}
