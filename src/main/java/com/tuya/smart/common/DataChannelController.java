/*
 * Runs a notification-driven BLE transfer: openDataChannel writes a start command, then
 * onNotification dispatches each device frame by its first byte. Type 0x04 frames collect packets
 * into a package, 0x05 frames check and accept that package, and 0x07 checks the whole transfer,
 * with each check answered by a write back to the device. Decoded datapoint records are then
 * reported to the server in batches of at most 100, and records whose report fails go to
 * deviceCache. The buffers, parseBean, packageIndex, transformType and inTransform are shared by
 * these steps, and every timer and parse result runs on the main-looper handler. saveDeviceId must
 * come before openDataChannel, or the open fails with 258.
 */
package com.tuya.smart.common;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.ble.core.bean.DataParseBean;
import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataChannelController {

    private static final String TAG = "tyble_ChannelController";
    private static final long DATA_TIMEOUT_MS = 20000;//过程超时时间
    private static final long CHECK_TIMEOUT_MS = 10000;//check超时时间

    private String deviceId;

    /**
     * Header decoded from the first accepted package when transformType is 1; records from later
     * packages are appended to its batchDps.
     */
    private DataParseBean parseBean;
    /**
     * Payloads of the 0x04 frames for the current package, each without its type byte.
     */
    private List<byte[]> packetBuffer = new ArrayList<>();
    /**
     * Accepted packages in arrival order; the 0x07 end frame checks their concatenation.
     */
    private List<byte[]> dataBuffer = new ArrayList<>();

    /**
     * Taken from byte 1 of the start frame. A value of 1 decodes each package as it arrives and
     * uploads from parseBean; any other value decodes the whole concatenation after the end frame.
     */
    private int transformType = 0;
    /**
     * Package number from the last index header; each 0x05 frame must carry the same number.
     */
    private int packageIndex;

    /**
     * notifyFail and notifySuccess clear this handler with removeCallbacksAndMessages(null), which
     * cancels both runnables.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Re-armed on every non-empty notification, so the 20 s limit bounds the gap between frames
     * rather than the whole transfer.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            notifyFail(265, "time out");
        }
    };
    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            uploadCollectedData();
        }
    };
    private DataChannelListener listener;

    private DeviceApiBusiness uploadService = new DeviceApiBusiness();
    private DeviceDataCache deviceCache = new DeviceDataCache();

    /**
     * 强制为下一次传输保存uuid和devId
     *
     * @param uuid
     * @param deviceId
     */
    public void saveDeviceId(String deviceId, String uuid) {
        this.deviceId = deviceId;
        // deviceCache supplies the devId used at upload time; if it returns null, the upload ends
        // with 261.
        deviceCache.init(uuid, deviceId);
    }

    /**
     * An empty or null frame returns before the timer is touched. A frame with an unknown type
     * code still re-arms the timeout but is otherwise ignored.
     */
    public void onNotification(byte[] value) {
        L.d(TAG, "onNotificationReceived() value = [" + HexFormatter.toHexDashedString(value) + "]");
        if (value == null || value.length == 0) {
            return;
        }
        int typeCode = (value[0] & 0xff);
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, DATA_TIMEOUT_MS);
        if (typeCode == 0x01) {
            parseStartFrame(value);
        } else if (typeCode == 0x04) {
            parseIndexFrame(value);
        } else if (typeCode == 0x05) {
            parseDataFrame(value);
        } else if (typeCode == 0x07) {
            handler.removeCallbacksAndMessages(null);//到这一步就不用超时了，释放占位
            parseEndFrame(value);
        } else if (typeCode == 0x0a) {
            // 0x0a is the device's reply to the type-nine command from stopDataChannel, and it is
            // reported as success.
            notifySuccess("stop success");
        }
    }

    private void notifyFail(int code, String message) {
        handler.removeCallbacksAndMessages(null);//解除全部任务，未做完的也不做了
        inTransform.set(false);
        if (listener != null) {
            listener.onFail(code, message);
        }
    }

    private void notifySuccess(String obj) {
        handler.removeCallbacksAndMessages(null);//解除全部任务
        inTransform.set(false);
        if (listener != null) {
            listener.onSuccess(obj);
        }
    }

    /**
     * Blocks overlapping transfers. It is set only in openDataChannel and cleared only by
     * notifyFail or notifySuccess.
     */
    private AtomicBoolean inTransform = new AtomicBoolean(false);

    public void openDataChannel(DataChannelListener start) {
        log("openDataChannel  =");
        if (TextUtils.isEmpty(deviceId)) {
            if (start != null) {
                start.onFail(258, "ERROR_BLE_ERROR");
            }
            log("check uuid error  ERROR_BLE_ERROR");
            return;
        }
        if (inTransform.get()) {
            L.e(TAG, "openDataChannel: already in transform data,please wait");
            if (start != null) {
                start.onFail(258, "already in transform data,please wait");
            }
            return;
        }
        inTransform.set(true);
        // The timeout is armed before the command is written, so a device that never answers ends
        // in 265.
        handler.postDelayed(timeoutRunnable, DATA_TIMEOUT_MS);
        listener = start;
        // Buffers and the parsed header from an earlier transfer are dropped here, not when that
        // transfer ended.
        dataBuffer.clear();
        packetBuffer.clear();
        parseBean = null;
        // The device answers this request with a 0x01 start frame.
        sendData(BleCommandBytes.getTypeZeroPrefix());

    }

    /**
     * Leaves inTransform unchanged; the transfer ends when the device replies with 0x0a, or on
     * timeout or write failure.
     */
    public void stopDataChannel() {
        byte[] typeNinePrefix = BleCommandBytes.getTypeNinePrefix();
        sendData(typeNinePrefix);
    }

    private void sendData(final byte[] codeBytes) {
        L.d(TAG, "sendData... " + HexFormatter.toHexDashedString(codeBytes));
        log("sendData: " + HexFormatter.toHexDashedString(codeBytes));
        // A nonzero write status fails the whole transfer with 258; a zero status produces no
        // callback.
        BluetoothClientManager.getInstance().getClient().write(deviceId, BleUuids.SERVICE_1920, BleUuids.CHARACTERISTIC_2B23, codeBytes, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    notifyFail(258, "ERROR_BLE_ERROR");
                    log("[ERROR] command send FAIL code =  " + code);
                }
            }
        });
    }

    private void parseStartFrame(byte[] value) {
        // Start frames of any other length are ignored. Status values above 2 only keep the
        // timeout running.
        if (value.length == 5) {
            transformType = (value[1] & 0xff);//转换类型
            int status = (value[2] & 0xff);
            if (status == 0) {
                log("[Code01]receive: " + HexFormatter.toHexDashedString(value) + ", normal start transform data");
            } else if (status == 1) {//下位机表明没有更多的数据。
                log("[Code01]receive: " + HexFormatter.toHexDashedString(value) + ", WARNING!!! no more data");
                notifySuccess("no more data");
            } else if (status == 2) {//忙拒绝
                log("[Code01]receive: " + HexFormatter.toHexDashedString(value) + ", WARNING!!!ERROR_BLE_BUSY");
                notifyFail(260, "ERROR_BLE_BUSY");
            }
        }
    }

    private void parseIndexFrame(byte[] value) {
        // An index header is exactly 20 bytes and starts with the marker 55 AA 5A A5. Its package
        // number is big-endian in bytes 5 and 6, so 0x00, 0x03 gives 3. Clearing packetBuffer
        // starts a new package; any other 0x04 frame is treated as a data packet.
        if (value.length == 20 && toUnsigned(value[1]) == 0x55 && toUnsigned(value[2]) == 0xAA && toUnsigned(value[3]) == 0x5A && toUnsigned(value[4]) == 0xA5) {
            packageIndex = ((value[5] & 0xff) << 8) | (value[6] & 0xff);
            L.e(TAG, "parseCode04() called package index = [" + packageIndex + "]");
            log("[Code04] called package index = [" + packageIndex + "]");
            packetBuffer.clear();
        } else {
            packetBuffer.add(HexByteUtils.copyFromOffset(value, 1));
            L.d(TAG, "parseCode04() index = [" + packageIndex + "],dataList size  = [" + packetBuffer.size() + "]");
        }
    }

    private void parseDataFrame(byte[] value) {
        // The packets are joined in arrival order and compared against the index, length and CRC
        // carried in the 0x05 frame.
        byte[] data = FrameByteUtils.concatAll(packetBuffer);
        int fail = 0;
        fail = checkDataFrame(data, value);
        if (fail != 0) {
            // A rejected package is not stored and packetBuffer is kept, so the device gets code
            // 1, 2 or 3 and the upload timer is not restarted.
            sendData(BleCommandBytes.getTypeSixPayload(fail));
            return;
        }
        if (transformType == 1) {//need parse data
            // The first accepted package is decoded as the header. Later packages are decoded as
            // records using that header's timeDpId and dpDesList. A decode failure sets code 3,
            // but the package is still stored and acknowledged with that code.
            if (dataBuffer.size() == 0) {//就第一帧
                DataParseBean bean = DataParser.parseStart(deviceId, data);
                if (bean != null) {
                    parseBean = bean;
                } else {
                    fail = 3;
                }
            } else {
                if (parseBean != null) {
                    List<DataParseBean.BatchDps> records = DataParser.parseBatch(deviceId, data, parseBean.timeDpId, parseBean.dpDesList);
                    if (records != null) {
                        if (parseBean.batchDps == null) {
                            parseBean.batchDps = new ArrayList<>();
                        }
                        parseBean.batchDps.addAll(records);
                    } else {
                        fail = 3;
                    }
                } else {
                    fail = 3;
                }
            }

        }
        dataBuffer.add(data);
        packetBuffer.clear();
        L.i(TAG, "parseCode05:  check = " + fail);
        log("[Code05]  check = " + fail + ";(0x00->success；0x01->index error；0x02->length error)");
        sendData(BleCommandBytes.getTypeSixPayload(fail));
        // The upload timer restarts after every accepted package, in either mode. For a package
        // accepted at time t, if no end frame arrives by t+10 s, uploadCollectedData runs with
        // whatever has been decoded.
        handler.removeCallbacks(uploadRunnable);
        handler.postDelayed(uploadRunnable, CHECK_TIMEOUT_MS);
    }

    /**
     * A 9-byte frame carries a 2-byte index, a 2-byte length and a 4-byte CRC, all big-endian, so
     * a package can hold at most 65535 bytes. Frames of any other length skip the check and return
     * 0.
     */
    private int checkDataFrame(byte[] data, byte[] frame) {
        if (frame.length == 9) {
            int index = (toUnsigned(frame[1]) << 8) | toUnsigned(frame[2]);
            int length = (toUnsigned(frame[3]) << 8) | toUnsigned(frame[4]);
            if (index != packageIndex) {
                L.e(TAG, "parseCode05 checkData: index error");
                return 1;
            }
            if (length != data.length) {
                L.e(TAG, "parseCode05 checkData: lenght error");
                return 2;
            }
            int crc = (toUnsigned(frame[5]) << 24) | (toUnsigned(frame[6]) << 16) | (toUnsigned(frame[7]) << 8) | toUnsigned(frame[8]);
            L.i(TAG, "parseCode05: crc = " + crc + ",  crc32 = " + Crc32Calculator.calculate(data) + ",length = " + data.length + ", crc32 = " + FrameByteUtils.crc32(data));
            if (crc != Crc32Calculator.calculate(data)) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * The end frame holds a 4-byte total length and a 4-byte CRC over all accepted packages. The
     * acknowledgement is sent before the outcome is handled.
     */
    private void parseEndFrame(byte[] value) {
        byte[] data = FrameByteUtils.concatAll(dataBuffer);
        int fail = 0;
        if (value.length == 9) {
            int length = (toUnsigned(value[1]) << 24) | (toUnsigned(value[2]) << 16) | (toUnsigned(value[3]) << 8) | toUnsigned(value[4]);
            int crc = (toUnsigned(value[5]) << 24) | (toUnsigned(value[6]) << 16) | (toUnsigned(value[7]) << 8) | toUnsigned(value[8]);
            L.i(TAG, "parseCode07:  crc = " + crc + "，calc crc = " + Crc32Calculator.calculate(data)+ "，" +
                            " length= " + length);
            if (data.length == length) {
                if (crc == Crc32Calculator.calculate(data)) {
                    fail = 0;
                } else {
                    fail = 2;
                }
            } else {
                fail = 1;
            }
        } else {
            fail = 1;
        }
        L.i(TAG, "parseCode07:  check = " + fail);
        log("[Code07] all data  check = " + fail + "（0x00->success 0x01->length error 0x02->crc error）");
        sendData(BleCommandBytes.getTypeEightPayload(fail));
        // In per-package mode the upload goes ahead whatever the whole-data check returned. In the
        // other mode, only a passing check leads to decoding.
        if (transformType == 1) {
            uploadCollectedData();
        } else {
            if (fail == 0) {
                parseDataAsync(data);
            } else {
                notifyFail(264, "ERROR_DATA_CHECK");
            }
        }
    }

    /**
     * Removing every callback cancels the data timeout, so from here the transfer ends only
     * through the upload result or one of the failures below. A null header or an empty record
     * list ends with 264.
     */
    private void uploadCollectedData() {
        handler.removeCallbacksAndMessages(null);
        if (parseBean != null && parseBean.batchDps != null && parseBean.batchDps.size() > 0) {
            String devId = deviceCache.getDevId();
            if (devId != null) {
                uploadToServer(devId, parseBean.batchDps);
            } else {
                notifyFail(261, "ERROR_BLE_NO_DEV_ID");
            }
        } else {
            notifyFail(264, "ERROR_DATA_CHECK");
        }
    }

    /**
     * Decoding runs on AsyncTask's background executor. The result is posted back to the main
     * handler, so the listener and the upload run on the main thread. The returned 0 is never
     * read.
     */
    private int parseDataAsync(final byte[] bytes) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final DataParseBean bean = DataParser.parseBytes(deviceId, bytes);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bean != null) {
                            String devId = deviceCache.getDevId();
                            if (devId != null) {
                                log("[parse][SUCCESS] parseBean.batchDps = " + bean.batchDps.size());
                                uploadToServer(devId, bean.batchDps);
                            } else {
                                notifyFail(261, "ERROR_BLE_NO_DEV_ID");
                            }
                        } else {
                            log("[parse][ERROR] Observer onError something wrong ");
                            notifyFail(262, "ERROR_DATA_PARSE");
                        }
                    }
                });
            }
        });
        return 0;
    }


    /**
     * 分批上报，每批成功后继续上报剩余数据
     */
    private void uploadToServer(final String deviceId, final List<DataParseBean.BatchDps> dpsList) {
        L.d(TAG, "uploadToServer() called with: deviceId = [" + deviceId + "], dpsList = [" + dpsList.size() + "]");
        final List<DataParseBean.BatchDps> batch = takeBatch(dpsList);
        if (batch.size() == 0) {
            notifySuccess("true");
            log("[upload] data upload over");
            return;
        }
        log("[upload] uploadToServer size = " + batch.size() + ", data = " + JSON.toJSONString(batch));
        uploadService.batchReportDps(deviceId, deviceId, JSON.toJSONString(batch), new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean result, String apiName) {
                // The failed batch is handed to the cache, and so are the batches still left in
                // dpsList, a batch at a time.
                deviceCache.cacheBatch(batch);//缓存
                for (List<DataParseBean.BatchDps> rest = takeBatch(dpsList); rest.size() > 0; rest = takeBatch(dpsList)) {
                    deviceCache.cacheBatch(rest);
                }
                log("[upload][ERROR] size = " + batch.size() + ",  msg = " + bizResponse.getErrorCode() + "  " + bizResponse.getErrorMsg());
                notifyFail(263, "ERROR_DATA_UPLOAD");
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean result, String apiName) {
                L.d(TAG, "upload bleDeviceDpReport  onSuccess " + result);
                // The recursive call comes before the log line, so the "over" log of the final
                // call appears before this batch's success log.
                uploadToServer(deviceId, dpsList);//继续上报剩余数据
                log("[upload][SUCCESS] upload size = " + batch.size() + "： upload result " + result);
            }
        });
    }

    /**
     * Removes up to 100 records from the front of dpsList, keeping their order. A null or empty
     * list gives a new empty list, which uploadToServer treats as the end of the upload.
     */
    private List<DataParseBean.BatchDps> takeBatch(List<DataParseBean.BatchDps> dpsList) {
        List<DataParseBean.BatchDps> batch = null;
        if (dpsList != null && dpsList.size() != 0) {
            int tickets = dpsList.size() > 100 ? 100 : dpsList.size();
            batch = new ArrayList<>(tickets);
            for (int i = 0; i < tickets; i++) {
                DataParseBean.BatchDps first = dpsList.remove(0);
                batch.add(first);
            }
        } else {
            batch = new ArrayList<>();
        }
        return batch;
    }

    private void log(String data) {
        BleLogger.logger.log(deviceId, data);
    }

    /**
     * Masks the sign extension, so byte -1 becomes 255 and big-endian fields assemble without
     * negative parts.
     */
    private int toUnsigned(byte byteValue) {
        return byteValue & 0xff;
    }

}
