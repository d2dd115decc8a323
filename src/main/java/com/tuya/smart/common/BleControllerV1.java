/*
 * Runs the version-1 BLE protocol for a device controller. Each notification is parsed by the
 * native library into a bean, reduced to a type and a result code, and dispatched to pairing,
 * data-point, time-sync, unbind and firmware-upgrade steps. Outgoing commands are built by the
 * same library as package lists, flattened into one byte array and queued with sendRequest:
 * upgrade traffic at BLOCK level, sendCommandPackages commands at NORMAL. Pairing state lives in
 * the inherited pairInfo. The device-info reply stores the device random, and buildSessionKey
 * combines it with loginKey for pairing, data-point requests, encrypted replies and packet
 * parsing.
 */
package com.tuya.smart.common;

import android.os.Message;
import android.text.TextUtils;

import com.tuya.ble.jni.BLEJniLib;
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
import com.tuya.sdk.ble.core.sender.XRequest;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class BleControllerV1 extends BleDeviceController implements PackageProvider {


    private static final String TAG = "tyble_ControllerV1";
    /**
     * Set from the device's reply to the upgrade request (type 12): 3 selects the 2.0 helper and
     * anything else resets it to 1. getUpgradeProgress reads it to pick which helper reports
     * progress, so before any reply it defaults to the 1.0 helper.
     */
    private int otaVersion = 1;
    /**
     * Both helpers are created together in startOta, and only when no upgrade is running. Every
     * OTA branch below dereferences them, so startOta must run before the upgrade flow reaches
     * them.
     */
    private BleUpgradeDataModel otaV1Helper;
    private BleUpgradeV2DataModel otaV2Helper;
    /**
     * Owns traffic on characteristic 2B24, which bypasses the native parser. It also stores the
     * device id after pairing, is opened by subtype 132 or by a listener, and is stopped by
     * clearState.
     */
    private DataChannelController dataChannel;
    /**
     * Passed to the native parser, which calls back into getPackage here to obtain the session key
     * while decoding.
     */
    private DelegatingPackageSource packetParser = new DelegatingPackageSource(this);

    public BleControllerV1() {
        // Created in the constructor so onCharacteristicData, addDataChannelListener and
        // clearState can use it without a null check.
        dataChannel = new DataChannelController();
    }

    @Override
    void onCharacteristicData(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // Data-channel notifications are handed over whole and never reach the protocol parser or
        // the order log.
        if (BleUuids.CHARACTERISTIC_2B24.equals(characteristicUuid)) {
            dataChannel.onNotification(data);
            return;
        }
        L.d(TAG, "onCharacteristicChanged.... bytes " + HexFormatter.toHexDashedString(data));
        logOrder("receive:[" + HexFormatter.toHexDashedString(data) + "]");

        Object result = BLEJniLib
                .getInstance()
                .parseNotification(data, packetParser);
        // A null result means the frame is incomplete, so nothing is dispatched until the
        // remaining fragments arrive.
        if (result == null) {
            L.i(TAG, "onNotificationReceived: wait for next package");
            return;
        }
        L.d(TAG, "onCharacteristicChanged  .... ret " + result.toString());
        // The login key is masked in the log: "******" when set, an empty string otherwise.
        logOrder("Parse:[" + result.toString() + "]，localKey = ["
                + (TextUtils.isEmpty(pairInfo.loginKey) ? "" : "******") + "]");
        // Both start at -1, so a bean not matched below falls into the switch's default and is
        // ignored. Device-info and data-point beans keep normalRet at -1 because they carry no
        // result code.
        int type = -1;
        int normalRet = -1;
        if (result instanceof BLEDevInfoBean) {
            type = 0;
        } else if (result instanceof NormalResponseBean) {
            type = ((NormalResponseBean) result).getType();
            normalRet = ((NormalResponseBean) result).getData();
        } else if (result instanceof ExtTypeResponseBean) {
            type = ((ExtTypeResponseBean) result).type;
            normalRet = ((ExtTypeResponseBean) result).subType;
        } else if (result instanceof TimeDpResponseBean) {
            TimeDpResponseBean responseBean = (TimeDpResponseBean) result;
            type = responseBean.type;
            normalRet = responseBean.subType;
        } else if (result instanceof BLEDpResponseBean) {
            type = ((BLEDpResponseBean) result).getType();
        } else if (result instanceof NormalResponseSecretBean) {
            type = ((NormalResponseSecretBean) result).getType();
            // The encrypted result is decrypted with the current session key and read as a decimal
            // integer. An empty decryption leaves normalRet at -1, which every case here treats as
            // a failure.
            String csonData = CipherUtils.decrypt(((NormalResponseSecretBean) result).getData(), buildSessionKey(), false);
            if (!TextUtils.isEmpty(csonData)) {
                normalRet = Integer.parseInt(csonData);
            }
        } else if (result instanceof BLEOtaBean) {
            int status = ((BLEOtaBean) result).getStatus();
            L.d(TAG, "notify BLEOtaBean   .... status " + status);
            logOta("notify BLEOtaBean   .... status " + status);
            // Final status of an OTA 1.0 upgrade, sent after the end request: 0 is success, while
            // 1 and any other value both report failure.
            switch (status) {
                case 0:
                    logOta("[upload][SUCCESS] upgrade success!");
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_SUCCESS);
                    break;
                case 1:
                    logOta("[upload][ERROR] upgrade fail");
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                    break;
                default:
                    logOta("[upload][ERROR] upgrade fail unknown");
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                    break;
            }
            return;
        } else if (result instanceof OTA2AccessBean) {
            type = ((OTA2AccessBean) result).getType();
            normalRet = ((OTA2AccessBean) result).getStatus();
        } else if (result instanceof OTA2IndexBean) {
            type = ((OTA2IndexBean) result).getType();
            normalRet = ((OTA2IndexBean) result).getStatus();
        }
        L.d(TAG, "type  " + type + "  normalRet " + normalRet);
        switch (type) {
            case 0:
                L.d(TAG, "type  FRA_QRY_DEV_INFO_RESP " + type + "  normalRet " + normalRet);
                // Type 0 is acted on only when it comes from a device-info bean. The random stored
                // in srand is what buildSessionKey later mixes into the session key, so the key
                // is unavailable before this response.
                if (result instanceof BLEDevInfoBean) {
                    BLEDevInfoBean infoBean = (BLEDevInfoBean) result;
                    pairInfo.dv = infoBean.getDeviceVersionString();
                    pairInfo.pv = infoBean.getProtocalVersionString();
                    pairInfo.srand = infoBean.getRandom();
                    pairInfo.authKey = infoBean.getAuthKeyString();
                    if (pairInfo.isNoConfig()) {
                        handler.sendEmptyMessage(ErrorCodes.CONFIG_DEVICE_INFO_GET_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(ErrorCodes.CONFIG_SERVER_ACTIVE_SUCCESS);
                    }
                }
                break;
            // On success the device id is stored against the device address in the data channel
            // before the handler is told, so later channel traffic can be matched to the device.
            case 1:
                L.d(TAG, "type  PAIR_RESP " + type + "  normalRet " + normalRet);
                if (normalRet == 0) {
                    pairInfo.isPaired = true;
                    dataChannel.saveDeviceId(pairInfo.address, pairInfo.devId);
                    handler.sendEmptyMessage(ErrorCodes.CONFIG_DEVICE_PAIR_SUCCESS);
                    logOrder("[SUCCESS] pair success ");
                } else {
                    handler.sendEmptyMessage(ErrorCodes.CONFIG_DEVICE_PAIR_ERROR);
                    logOrder("[ERROR] pair error, ret = " + normalRet);
                }
                break;
            case 2:
                if (normalRet == 0) {
                    L.d(TAG, "cmd send success ");
                }
                break;
            case 3:
                // A data-point report is applied with time 0, and the acknowledgement is sent even
                // when the bean is not a data-point bean. Type 4 applies the update the same way
                // but sends no acknowledgement.
                if (result instanceof BLEDpResponseBean) {
                    dpManager.updateDpStatus(0, (BLEDpResponseBean) result);
                }
                sendReportAck();
                break;
            case 4:
                if (result instanceof BLEDpResponseBean) {
                    dpManager.updateDpStatus(0, (BLEDpResponseBean) result);
                }
                break;
            case 5:
                L.d(TAG, "type  FRM_PWD_SET_RESP " + type + "  normalRet " + normalRet);
                // Reply to the password-set request. On an unconfigured device the order is
                // therefore password set, then pair, and pairing starts only after this reply
                // succeeds.
                if (normalRet == 0) {
                    sendPairRequest();
                } else {
                    handler.sendEmptyMessage(ErrorCodes.CONFIG_DEVICE_RESET_PWD_ERROR);
                    logOrder("[ERROR] login key set error, ret = " + normalRet);
                }
                break;
            case 6:
                handler.sendEmptyMessage(ErrorCodes.CONFIG_UNBIND_SUCCESS);
                break;
            case 10:
                // Subtypes 129 and 130 fetch server time and answer in two formats. 132 opens the
                // data channel without a listener. 133 applies a time-stamped data-point update
                // and answers with 0 or 1 through sendTimeDpResult.
                switch (normalRet) {
                    case 129:
                        requestServerTime(FunctionCodes.RECEIVE_TIME1_REQ);
                        break;
                    case 130:
                        requestServerTime(FunctionCodes.RECEIVE_TIME2_REQ);
                        break;
                    case 132:
                        dataChannel.openDataChannel(null);
                        break;
                    case 133:
                        if (result instanceof TimeDpResponseBean) {
                            TimeDpResponseBean responseBean = (TimeDpResponseBean) result;
                            int dpTime = responseBean.dpTime;
                            BLEDpResponseBean dpResponseBean = responseBean.dpResponseBean;
                            if (dpResponseBean != null) {
                                dpManager.updateDpStatus(dpTime, dpResponseBean);
                                sendTimeDpResult(true);
                            } else {
                                sendTimeDpResult(false);
                            }
                        }
                        break;
                    default:
                        L.e(TAG, "onNotificationReceived: unhandled subtype  = " + normalRet);
                        break;
                }
                break;
            case 11:
                // The device reports the index at which 2.0 data should start. It is given to the
                // helper before the first chunk, so a partly transferred file resumes from there.
                if (normalRet == 0) {
                    OTA2IndexBean indexBean = (OTA2IndexBean) result;
                    logOta("[start] ota 2.0  offset =  " + indexBean.getIndex());
                    otaV2Helper.setOffsetIndex(indexBean.getIndex());
                    sendOtaV2Data();
                } else {
                    logOta("[start][ERROR] ota 2.0 upgrade can't update for index check error ");
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                }
                break;
            case 12:
                // Reply to startOtaUpgrade. Version 3 picks OTA 2.0, and the packet size is taken
                // from the device's maximum. Loading is asynchronous, and handleMessage continues
                // when BZS_OTA_FILE_READY arrives.
                if (normalRet == 0) {
                    NormalResponseBean requestRespBean = (NormalResponseBean) result;
                    int version = requestRespBean.getVersion();
                    logOta("[start][WARNING] upgrade start ,OTA version = " + version);
                    L.d(TAG, "[start][WARNING] upgrade start ,OTA version = " + version);
                    if (version == 3) {
                        otaVersion = 3;
                        otaV2Helper.setPacketSize(requestRespBean.getMaximum());
                        otaV2Helper.loadFileAsync(otaVersion);
                        logOta("[start][WARNING] upgrade start OTA 2.0 function, maximun = " + requestRespBean.getMaximum());
                    } else {
                        otaVersion = 1;
                        logOta("[start][WARNING] upgrade start OTA 1.0 function");
                        otaV1Helper.loadFileAsync(otaVersion);
                    }
                } else {
                    logOta("[start][ERROR] upgrade reject. ret = " + String.valueOf(normalRet));
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                }
                break;
            case 13:
                // 2.0 sequence: file info (sendOtaV2FileInfo), then this reply, then the offset
                // check, then a type 11 index reply, then data chunks each acknowledged by type
                // 14, then the end request, then the type 15 result.
                if (normalRet == 0) {
                    logOta("[start] ota 2.0 file info check normal");
                    sendOtaV2CheckInfo((OTA2AccessBean) result);
                } else {
                    logOta("[start]【ERROR】 ota 2.0 file info check error ret = " + normalRet);
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                }
                break;
            case 14:     // ota
                // Each acknowledged chunk pulls the next one. Once the helper has no more data,
                // sendOtaV2Data sends the end request instead.
                if (normalRet == 0) {
                    L.i(TAG, "onNotificationReceived: check normal start Next");
                    logOta("[upload] onNotificationReceived: check normal ");
                    sendOtaV2Data();
                } else {
                    logOta("[start][ERROR] send ota check data error! ");
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                }
                break;
            case 15:
                if (normalRet == 0) {
                    logOta("[upload] ota 2.0 mcu result success");
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_SUCCESS);
                } else {
                    logOta("[upload][ERROR] ota 2.0 mcu result error ");
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public byte[] getPackage(int sequence) {
        byte[] sessionKey = buildSessionKey();
        if (sessionKey == null) {
            return new byte[0];
        }
        return sessionKey;
    }

    @Override
    public boolean handleMessage(Message msg) {
        L.d(TAG, "handleMessage: msg " + msg.what);
        switch (msg.what) {
            case ErrorCodes.BZS_OTA_FILE_FAIL:
                handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                break;
            case ErrorCodes.BZS_OTA_FILE_READY:
                // arg1 carries the values given to loadFileAsync: 1 starts OTA 1.0 chunking, 3
                // starts the 2.0 file-info exchange, and anything else fails the upgrade.
                int operate = msg.arg1;
                if (operate == 1) {
                    sendOtaV1Data();
                } else if (operate == 3) {
                    sendOtaV2FileInfo();
                } else {
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                }
                break;

            default:
                return super.handleMessage(msg);
        }
        return false;
    }

    /**
     * 查询设备信息
     */
    @Override
    void requestDeviceInfo() {
        // The device answers with a type 0 notification handled in onCharacteristicData. These
        // callbacks only log the write result.
        byte[] bytes = BLEJniLib.getInstance().buildDeviceInfoRequest();
        sendRequest(new XRequest(bytes, new Callback() {
            @Override
            public void onFailure(Exception e) {
                L.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "onCommandSuccess: ");
            }
        }));
    }

    /**
     * 未配置时设置密码，否则发送配对请求
     */
    @Override
    void requestConfigMode() {
        if (pairInfo.isNoConfig()) {
            sendCommandPackages(BLEJniLib.getInstance().buildPasswordSetRequest(pairInfo.loginKey));
        } else {
            sendPairRequest();
        }
    }

    /**
     * 发送配对请求
     */
    private void sendPairRequest() {
        // The session key depends on srand from the device-info reply, so this must follow that
        // reply.
        sendCommandPackages(BLEJniLib.getInstance().buildPairRequest(pairInfo.uuid, pairInfo.loginKey, buildSessionKey()));
    }

    @Override
    void requestActivation() {
        sendCommandPackages(BLEJniLib.getInstance().buildActivationRequest());
    }

    private void sendReportAck() {
        // Sent after each type 3 data-point report.
        sendCommandPackages(BLEJniLib.getInstance().buildReportAckRequest());
    }

    /**
     * 时间戳dp结果
     */
    private void sendTimeDpResult(boolean success) {
        // One-byte payload for subtype 133: 0 if the time-stamped data point was applied, 1 if the
        // bean held none.
        int result = success ? 0 : 1;
        sendCommandPackages(BLEJniLib.getInstance().buildSubTypeRequest(133, new byte[]{(byte) result}));
    }

    @Override
    void startOtaUpgrade() {
        logOta("request OTA");
        // The device's reply arrives as type 12 and decides between OTA 1.0 and 2.0.
        List<RequestPackage> packageList = BLEJniLib
                .getInstance()
                .buildOtaRequest();
        sendPackages(packageList, true);
    }

    /**
     * Flattens all packages into one byte array sent as a single request. The callbacks only log,
     * because the protocol advances on device notifications rather than on write completion.
     */
    private void sendPackages(List<RequestPackage> packageList, boolean isBlock) {
        XRequest xRequest = new XRequest(PackageListConverter.toByteArray(packageList), new Callback() {
            @Override
            public void onFailure(Exception e) {
                L.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "onCommandSuccess: ");
            }
        });
        if (isBlock) {
            xRequest.setLevel(XRequest.Level.BLOCK);
        } else {
            xRequest.setLevel(XRequest.Level.NORMAL);
        }
        sendRequest(xRequest);
    }

    /**
     * 非阻塞发送指令包
     */
    private void sendCommandPackages(List<RequestPackage> packageList) {
        sendPackages(packageList, false);
    }

    private void sendOtaV2FileInfo() {
        logOta("[start] ota 2.0 start  send file info");
        // The file description is built from the product id. Its length is passed explicitly, and
        // the device answers with type 13.
        byte[] fileInfo = otaV2Helper.buildFileInfo(pairInfo.productId);
        List<RequestPackage> queryPacks = BLEJniLib
                .getInstance()
                .buildOtaFileInfoRequest(fileInfo, fileInfo.length);
        sendPackages(queryPacks, true);
    }

    private void sendOtaV2CheckInfo(OTA2AccessBean accessBean) {
        // The helper derives the index from the device's access reply, and it is sent as 4
        // little-endian bytes; for example 256 becomes 00 01 00 00. The device answers with type
        // 11.
        int otaIndex = otaV2Helper.getFileAccessIndex(accessBean);
        byte[] bytes = ByteOrderUtils.intToBytes4LE(otaIndex);
        List<RequestPackage> filePackageList = BLEJniLib
                .getInstance()
                .buildOtaOffsetRequest(bytes);
        sendPackages(filePackageList, true);
    }

    private void sendOtaV2Data() {
        // If the upgrade has stopped, the chain ends here without sending anything further.
        if (!isUpgrading()) {
            logOta("[v2ota error] isOta Status = false");
            return;
        }
        byte[] bytes = otaV2Helper.getRequestPackage();
        // A progress message is posted before every send, including the final end request.
        handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_PERCENT);
        if (bytes != null) {
            List<RequestPackage> listBigPackage = BLEJniLib
                    .getInstance()
                    .buildOtaDataRequest(bytes);
            L.d(TAG, "otaV2SendData " + listBigPackage.size());
            logOta("[upload] ota 2.0 send per big package  percent = " + otaV2Helper.getProgress() + "%");
            sendPackages(listBigPackage, true);
        } else {
            List<RequestPackage> requestPackage = BLEJniLib
                    .getInstance()
                    .buildOtaEndRequest();
            logOta("[upload] ota 2.0 send last package! wait mcu result");
            sendPackages(requestPackage, true);
        }
    }

    @Override
    public void startOta(String otaFilePath, int offsetIndex, String toVersion, OnBleUpgradeListener upgradeListener) {
        // Helpers are replaced only when no upgrade is running, so calling this again mid-upgrade
        // keeps the current helpers and their progress.
        if (!isUpgrading()) {
            otaV1Helper = new BleUpgradeDataModel(handler, otaFilePath);
            otaV2Helper = new BleUpgradeV2DataModel(handler, otaFilePath);
        }
        super.startUpgrade(offsetIndex, upgradeListener);
    }

    @Override
    public void unbind(final IResultCallback callback) {
        // Unbinding sends the same command as a factory reset.
        resetFactory(callback);
    }

    @Override
    public void resetFactory(final IResultCallback callback) {
        // The command is sent at the request's default level. The caller's callback and
        // reportDpStatus both reflect only whether the write succeeded; the failure message notes
        // that the device may still have acted on it.
        List<RequestPackage> requestPackageList = BLEJniLib.getInstance().buildCommandRequest();
        sendRequest(new XRequest(PackageListConverter.toByteArray(requestPackageList), new Callback() {

            @Override
            public void onFailure(Exception e) {
                L.e(TAG, "onError: " + e.getMessage());
                callback.onError("error", "cmd send error");
                reportDpStatus(false, "cmd send error ,maybe success");
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "onCommandSuccess: ");
                callback.onSuccess();
                reportDpStatus(true, "");
            }
        }));
    }

    @Override
    public void sendDps(String devId, String dps, final IResultCallback callback) {
        L.d(TAG, "sendDps() called with: devId = [" + devId + "], dps = [" + dps + "], iControlCallback = ["
                + callback + "]");
        String data = "[1.0publish] dps = " + dps;
        logOrder(data);
        // Data-point commands are refused for the whole upgrade so they do not interleave with OTA
        // packets.
        if (isUpgrading()) {
            callback.onError("error", "now is upgrade ota");
            L.e(TAG, "now is upgrade ota");
            logOrder("[send][error]now is upgrade ota");
            return;
        }

        // Built with time 0. Any null part of the bundle, or an empty id list, rejects the whole
        // call before anything is sent.
        DpRequestBuilder.DpRequestBundle bundle = DpRequestBuilder.buildDpRequests(0, devId, dps);
        if (bundle.dpIds == null || bundle.dpTypes == null || bundle.requestPackages == null ||
                bundle.dpIds.size() == 0) {
            L.e(TAG, "sendDps dpIdList is empty");
            logOrder("[1.0publish]no dps or dps is invalid");
            callback.onError("error", "no dps or dps is invalid");
            return;
        }

        // Parallel arrays: index i holds the data and length of the i-th data point, matching the
        // order of dpIds and dpTypes.
        byte[][] dataBytes = new byte[bundle.requestPackages.size()][];
        int[] lenArray = new int[bundle.requestPackages.size()];
        for (int i = 0; i < bundle.requestPackages.size(); i++) {
            dataBytes[i] = bundle.requestPackages.get(i).getData();
            lenArray[i] = bundle.requestPackages.get(i).getLen();
        }
        List<RequestPackage> requestPackageList = BLEJniLib
                .getInstance()
                .buildDpRequest(PackageListConverter.toIntArray(bundle.dpIds),
                        PackageListConverter.toIntArray(bundle.dpTypes), lenArray, dataBytes, buildSessionKey());


        sendRequest(new XRequest(PackageListConverter.toByteArray(requestPackageList), new Callback() {
            @Override
            public void onFailure(Exception e) {
                L.e(TAG, "onError: " + e.getMessage());
                callback.onError("error", e.getMessage());
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "onCommandSuccess: ");
                callback.onSuccess();
            }
        }));
    }

    @Override
    int getUpgradeProgress() {
        // Only otaVersion 3 reads the 2.0 helper; every other value reads the 1.0 helper.
        return otaVersion == 3 ? otaV2Helper.getProgress() : otaV1Helper.getProgress();
    }

    private void sendOtaV1Data() {
        // 1.0 chunks are self-paced. Each successful write schedules the next one after 20 ms, and
        // a failed write fails the upgrade. No device reply is awaited between chunks.
        if (!isUpgrading()) {
            logOta("[ota error] isOta Status = false");
            return;
        }
        final byte[] bytes = otaV1Helper.getRequestPackage();
        handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_PERCENT);
        XRequest xRequest;
        byte[] endData;
        if (bytes == null) {    // 该次结束
            logOta("[send][OVER] sendOtaData over  waiting ota return ");
            // The end request carries the final index, the file length and the CRC32 so the device
            // can verify the image. The device's verdict then arrives as a BLEOtaBean.
            endData = BLEJniLib.getInstance().buildOtaV1EndRequest(otaV1Helper.getIndex(), otaV1Helper.getFileLength(), otaV1Helper.getCrc32());
            xRequest = new XRequest(endData, new Callback() {
                @Override
                public void onFailure(Exception e) {
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                }

                @Override
                public void onSuccess() {

                }
            });
        } else {
            logOta("[send] sendOtaData percent = " + otaV1Helper.getProgress() + "%, index = " + otaV1Helper.getIndex());
            xRequest = new XRequest(bytes, new Callback() {
                @Override
                public void onFailure(Exception e) {
                    handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                }

                @Override
                public void onSuccess() {
                    // 步进
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendOtaV1Data();
                        }
                    }, 20);
                }
            });
        }
        xRequest.setLevel(XRequest.Level.BLOCK);
        // OTA 1.0 data goes to service 1912, characteristic 2B12, set explicitly on each request.
        xRequest.setServiceUuid(BleUuids.SERVICE_1912);
        xRequest.setCharacteristicUuid(BleUuids.CHARACTERISTIC_2B12);

        sendRequest(xRequest);
    }

    /**
     * 由设备随机数和 loginKey 生成会话密钥
     */
    private byte[] buildSessionKey() {
        // The input is srand followed by the loginKey bytes in the platform default charset. For
        // example, a 4-byte srand and the key "abcdef" give 10 bytes, with srand at 0–3 and the
        // key at 4–9. The native call fills a new 16-byte array. Returns null without both parts.
        if (!TextUtils.isEmpty(pairInfo.loginKey) &&
                pairInfo.srand != null
                ) {
            byte[] nativeRand = pairInfo.srand;
            byte[] localKey = pairInfo.loginKey.getBytes();
            byte[] finalRand = new byte[nativeRand.length + localKey.length];
            System.arraycopy(nativeRand, 0, finalRand, 0, nativeRand.length);
            System.arraycopy(localKey, 0, finalRand,
                    nativeRand.length, localKey.length);

            byte[] idxBytes = new byte[16];
            BLEJniLib.madeSessionKey(finalRand, (byte) 12, idxBytes);
            return idxBytes;
        }
        return null;
    }

    private void requestServerTime(final int timeRequest) {
        // The server value is multiplied by 1000 before the send methods receive it. On failure
        // the device's time request goes unanswered, and the failure is only logged.
        businessApi.getServerTime(new Business.ResultListener<Long>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Long unused, String apiName) {
                L.e(TAG, "getTime onFailure code = " + bizResponse.getErrorCode() + ", msg = " + bizResponse.getErrorMsg());
                logOrder("getTime onFailure code = " + bizResponse.getErrorCode() + ", msg = " + bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Long utc, String apiName) {
                logOrder("update Time = " + utc);
                if (timeRequest == FunctionCodes.RECEIVE_TIME1_REQ) {
                    sendTimestamp(utc * 1000);
                } else if (timeRequest == FunctionCodes.RECEIVE_TIME2_REQ) {
                    sendCalendarTime(utc * 1000);
                }
            }
        });

    }

    private void sendTimestamp(long time) {
        String timeStr = String.valueOf(time);
        StringBuilder builder = new StringBuilder(timeStr);
        // Left-pads the decimal text to 13 digits: 1000 becomes "0000000001000". Longer values are
        // left as they are.
        for (int i = timeStr.length(); i < 13; i++) {
            builder.insert(0, "0");
        }

        byte[] timeData = ByteStringUtils.utf8ToBytes(builder.toString());
        // The payload is the ASCII digits followed by the timezone offset as 2 big-endian bytes.
        byte[] timezoneData = ByteOrderUtils.intToBytes2BE(TimeZoneUtils.getTimeZoneOffsetPercent());
        sendCommandPackages(BLEJniLib.getInstance().buildSubTypeRequest(129, ByteArrayUtils.concat(timeData, timezoneData)));
    }

    private void sendCalendarTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Seven bytes: year minus 2000, month 1–12 (Calendar months are 0-based), day, hour,
        // minute, second, then weekday 0–6 with Sunday as 0, since DAY_OF_WEEK counts Sunday as 1.
        // Fields use the default timezone.
        byte[] data = new byte[]{
                (byte) (c.get(Calendar.YEAR) - 2000),
                (byte) (c.get(Calendar.MONTH) + 1),
                (byte) (c.get(Calendar.DAY_OF_MONTH)),
                (byte) (c.get(Calendar.HOUR_OF_DAY)),
                (byte) (c.get(Calendar.MINUTE)),
                (byte) (c.get(Calendar.SECOND)),
                (byte) (c.get(Calendar.DAY_OF_WEEK) - 1)
        };
        byte[] timezoneData = ByteOrderUtils.intToBytes2BE(TimeZoneUtils.getTimeZoneOffsetPercent());
        sendCommandPackages(BLEJniLib.getInstance().buildSubTypeRequest(130, ByteArrayUtils.concat(data, timezoneData)));
    }

    @Override
    public void addDataChannelListener(DataChannelListener dataChannelListener) {
        // Opening with a listener delivers data-channel traffic to the caller. Subtype 132 opens
        // the same channel with no listener.
        dataChannel.openDataChannel(dataChannelListener);
    }

    @Override
    public void clearState() {
        dataChannel.stopDataChannel();
    }

}
