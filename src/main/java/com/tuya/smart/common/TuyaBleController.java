/*
 * Drives a BLE device session over an encrypted request/reply protocol. Notification bytes are
 * parsed by packetParser into a Ret, and dealWithResponse routes each Ret by function code: it
 * updates pairInfo, feeds dpManager, answers device requests and posts result codes to the
 * inherited handler. Every outgoing command is built with EncryptedRequest.Builder and given a
 * security flag, whose key comes from getPackage and the getXxxSecretKey methods; flag 2 and flag
 * 5 keys stay empty while pairInfo.srand is null, and the device-info reply is what stores srand.
 * Firmware upgrade is a chain where each device reply triggers the next send: start, file info
 * once the handler gets BZS_OTA_FILE_READY, offset, data chunks until none remain, then the over
 * request. Device time requests are answered with time fetched from the server through
 * businessApi.
 */
package com.tuya.smart.common;

import android.os.Message;
import android.text.TextUtils;

import com.tuya.sdk.ble.core.connect.bean.AuthKeyBean;
import com.tuya.sdk.ble.core.packet.bean.DeviceInfoRep;
import com.tuya.sdk.ble.core.packet.bean.DeviceStatusSendRep;
import com.tuya.sdk.ble.core.packet.bean.DpsReportRep;
import com.tuya.sdk.ble.core.packet.bean.DpsSendRep;
import com.tuya.sdk.ble.core.packet.bean.OTAFileRep;
import com.tuya.sdk.ble.core.packet.bean.OTAOffsetRep;
import com.tuya.sdk.ble.core.packet.bean.OTAResultRep;
import com.tuya.sdk.ble.core.packet.bean.OTASendRep;
import com.tuya.sdk.ble.core.packet.bean.OTAStartRep;
import com.tuya.sdk.ble.core.packet.bean.PairRep;
import com.tuya.sdk.ble.core.packet.bean.ResetRep;
import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.sdk.ble.core.packet.bean.Time1ReqRep;
import com.tuya.sdk.ble.core.packet.bean.Time2ReqRep;
import com.tuya.sdk.ble.core.packet.bean.TimeDpsReportRep;
import com.tuya.sdk.ble.core.packet.bean.UnbindRep;
import com.tuya.sdk.ble.core.sender.XRequest;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Extends BleDeviceController, whose handler, pairInfo, businessApi, dpManager, sendRequest,
 * isUpgrading and logging helpers are inherited and used throughout. It also acts as the
 * PackageProvider for its own packet parser.
 */
public class TuyaBleController extends BleDeviceController  implements PackageProvider {
    private static final String TAG = "tyble_ControllerV2";

    /**
     * Built in the constructor with this controller as its PackageProvider. Each chunk of
     * notification bytes is passed to its receiveData.
     */
    private DelegatingPackageSource packetParser;
    /**
     * Null until startOta accepts upgrade type 0 or 1. startOtaUpgrade, sendOtaFileInfo,
     * sendOtaOffset, sendOtaData and the OTA branches of dealWithResponse all call into it, so
     * they must run only after startOta has created it; getUpgradeProgress alone returns 0 when it
     * is null.
     */
    private BleUpgradeV3DataModel otaUpgrader;

    public TuyaBleController() {
        this.packetParser = new DelegatingPackageSource(this);
    }

    /**
     * Logs the raw bytes twice (debug log and order log), then hands them to packetParser. When a
     * Ret comes back it is dispatched even if its reps did not parse successfully, so
     * dealWithResponse can still send a negative DP ack or fail an OTA step. A null result
     * dispatches nothing.
     */
    @Override
    void onCharacteristicData(UUID serviceUuid, UUID characteristicUuid, byte[] characteristicValue) {
        L.d(TAG, "onNotificationReceived: " + HexFormatter.toHexDashedString(characteristicValue));
        logOrder("received: " + HexFormatter.toHexDashedString(characteristicValue));
        Ret parse = packetParser.receiveData(characteristicValue);

        if (parse != null) {
            if (!parse.reps.success()) {
                L.e(TAG, "onNotificationReceived: parse error " + parse);
            }
            logOrder("[parsed] " + parse);
            dealWithResponse(parse);
        }
    }

    /**
     * Routes on parse.code. Every branch first checks parse.reps.success() and then the expected
     * Rep subtype, so a successful reply of another type passes through with no action. Parse
     * failures are only logged, with two exceptions: DP reports get a negative ack, and every OTA
     * step posts BZS_OTA_UPGRADE_FAIL. An unknown code does nothing.
     */
    private void dealWithResponse(Ret parse) {
        L.w(TAG, "dealWithResponse: parse = " + parse);
        if (parse.code == FunctionCodes.SENDER_DEVICE_INFO) {
            if (parse.reps.success()) {
                if (parse.reps instanceof DeviceInfoRep) {
                    DeviceInfoRep rep = (DeviceInfoRep) parse.reps;
                    // srand and authKey stored here are the inputs of getAuthSecretKey and
                    // getLoginRandSecretKey. Every later flag 2 or flag 5 request therefore
                    // depends on this reply having been handled first; before that, those keys
                    // come back empty.
                    pairInfo.dv = rep.deviceVersion;
                    pairInfo.pv = rep.protocolVersion;
                    pairInfo.srand = rep.srand;
                    pairInfo.authKey = rep.authKey;
                    pairInfo.oldDevId = rep.devId;
                    pairInfo.mv = rep.mcuVersion;
                    // An unconfigured device that reports itself bound stops configuration with
                    // CONFIG_DEVICE_INFO_GET_ERROR, and an unbound one continues with
                    // CONFIG_DEVICE_INFO_GET_SUCCESS. For an already configured device a valid
                    // reply is posted as CONFIG_SERVER_ACTIVE_SUCCESS, with no bind check.
                    if (pairInfo.isNoConfig()) {
                        if (rep.isBind) {
                            L.e(TAG, "dealWithResponse: FUN_SENDER_DEVICE_INFO device is already bind , stop config");
                            handler.sendEmptyMessage(ErrorCodes.CONFIG_DEVICE_INFO_GET_ERROR);
                        } else {
                            handler.sendEmptyMessage(ErrorCodes.CONFIG_DEVICE_INFO_GET_SUCCESS);
                        }
                    } else {
                        handler.sendEmptyMessage(ErrorCodes.CONFIG_SERVER_ACTIVE_SUCCESS);
                    }
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_SENDER_DEVICE_INFO parse error " + parse);
            }
        } else if (parse.code == FunctionCodes.SENDER_PAIR) {
            if (parse.reps.success()) {
                if (parse.reps instanceof PairRep) {
                    boolean bindStatus = ((PairRep) parse.reps).bindStatus;
                    if (bindStatus) {
                        L.d(TAG, "dealWithResponse:FUN_SENDER_PAIR  bind success");
                        // isPaired is set before the success code is queued, so the state is
                        // already true when the handler processes CONFIG_DEVICE_PAIR_SUCCESS.
                        pairInfo.isPaired = true;
                        handler.sendEmptyMessage(ErrorCodes.CONFIG_DEVICE_PAIR_SUCCESS);
                    } else {
                        L.e(TAG, "dealWithResponse:FUN_SENDER_PAIR bind fail");
                        handler.sendEmptyMessage(ErrorCodes.CONFIG_DEVICE_PAIR_ERROR);
                    }
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_SENDER_PAIR parse error " + parse);
            }
        } else if (parse.code == FunctionCodes.SENDER_UNBIND) {
            if (parse.reps.success()) {
                if (parse.reps instanceof UnbindRep) {
                    boolean unbindRet = ((UnbindRep) parse.reps).status;
                    L.e(TAG, "dealWithResponse:FUN_SENDER_UNBIND, unbindRet = " + unbindRet);
                    // CONFIG_UNBIND_SUCCESS is posted whatever status the device returned. The
                    // status only decides whether reportDpStatus gets true with an empty message
                    // or false with the status text.
                    handler.sendEmptyMessage(ErrorCodes.CONFIG_UNBIND_SUCCESS);
                    if (unbindRet) {
                        reportDpStatus(true, "");
                    } else {
                        reportDpStatus(false, "unbindRet = " + unbindRet);
                    }
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_SENDER_UNBIND parse error " + parse);
            }
        } else if (parse.code == FunctionCodes.SENDER_DEVICE_RESET) {
            if (parse.reps.success()) {
                if (parse.reps instanceof ResetRep) {
                    boolean resetRet = ((ResetRep) parse.reps).status;
                    L.e(TAG, "dealWithResponse:FUN_SENDER_DEVICE_RESET, resetRet = " + resetRet);
                    // Posts the same CONFIG_UNBIND_SUCCESS code as the unbind branch and reports
                    // the reset status the same way, so handler code cannot tell an unbind from a
                    // reset by this message.
                    handler.sendEmptyMessage(ErrorCodes.CONFIG_UNBIND_SUCCESS);
                    if (resetRet) {
                        reportDpStatus(true, "");
                    } else {
                        reportDpStatus(false, "resetRet = " + resetRet);
                    }
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_SENDER_DEVICE_RESET parse error " + parse);
            }
        } else if (parse.code == FunctionCodes.SENDER_DPS) {
            // Replies to DP sends and status queries are only logged. The caller of sendDps hears
            // the outcome through the request callback instead.
            if (parse.reps.success()) {
                if (parse.reps instanceof DpsSendRep) {
                    L.e(TAG, "dealWithResponse:FUN_SENDER_DPS, sendDpsRet = " + ((DpsSendRep) parse.reps).status);
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_SENDER_DPS parse error " + parse);
            }
        } else if (parse.code == FunctionCodes.SENDER_DEVICE_STATUS) {
            if (parse.reps.success()) {
                if (parse.reps instanceof DeviceStatusSendRep) {
                    L.d(TAG, "dealWithResponse:FUN_SENDER_DEVICE_STATUS, statusQueryRet = "
                            + ((DeviceStatusSendRep) parse.reps).status);
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_SENDER_DEVICE_STATUS parse error " + parse);
            }
        } else if (parse.code == FunctionCodes.RECEIVE_DP) {
            if (parse.reps.success()) {
                if (parse.reps instanceof DpsReportRep) {
                    // The ack reuses the report's code and carries parse.sn as its ack sn, and it
                    // goes out before the DPs are applied. Plain reports pass 0 as the time to
                    // updateDpStatus, while timed reports below pass the device's dpTime.
                    sendDpReportAck(FunctionCodes.RECEIVE_DP, parse.sn, true);
                    DpsReportRep dpsReportRep = (DpsReportRep) parse.reps;
                    dpManager.updateDpStatus(0, dpsReportRep.bleDpResponseBean);
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_RECEIVE_DP parse error " + parse);
                // A report that fails to parse is still answered, with result byte 1, so the
                // device gets an acknowledgement in either case.
                sendDpReportAck(FunctionCodes.RECEIVE_DP, parse.sn, false);
            }
        } else if (parse.code == FunctionCodes.RECEIVE_TIME_DP) {
            if (parse.reps.success()) {
                if (parse.reps instanceof TimeDpsReportRep) {
                    sendDpReportAck(FunctionCodes.RECEIVE_TIME_DP, parse.sn, true);
                    dpManager.updateDpStatus(((TimeDpsReportRep) parse.reps).dpTime, ((TimeDpsReportRep) parse.reps).bleDpResponseBean);
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_RECEIVE_TIME_DP parse error " + parse);
                sendDpReportAck(FunctionCodes.RECEIVE_TIME_DP, parse.sn, false);
            }
        } else if (parse.code == FunctionCodes.RECEIVE_TIME1_REQ) {
            if (parse.reps.success()) {
                if (parse.reps instanceof Time1ReqRep) {
                    // Both time-request codes go to requestDeviceTime with their sn and code. The
                    // code is kept so that the later server reply can pick the matching answer
                    // format.
                    requestDeviceTime(parse.sn, parse.code);
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_RECEIVE_TIME1_REQ parse error " + parse);
            }
        } else if (parse.code == FunctionCodes.RECEIVE_TIME2_REQ) {
            if (parse.reps.success()) {
                if (parse.reps instanceof Time2ReqRep) {
                    requestDeviceTime(parse.sn, parse.code);
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_RECEIVE_TIME2_REQ parse error " + parse);
            }
        } else if (parse.code == FunctionCodes.SENDER_OTA_START) {
            logOta("[receive] ret = " + parse);
            if (parse.reps.success()) {
                if (parse.reps instanceof OTAStartRep) {
                    // The upgrade continues only when the device allows it and reports OTA version
                    // 3; any other answer fails it. maxLimit becomes the packet size before the
                    // file load starts, and the next send waits until handleMessage gets
                    // BZS_OTA_FILE_READY.
                    if (((OTAStartRep) parse.reps).allowUpdate && ((OTAStartRep) parse.reps).otaVersion == 3) {
                        otaUpgrader.setPacketSize(((OTAStartRep) parse.reps).maxLimit);
                        otaUpgrader.loadFileAsync();
                    } else {
                        handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                    }
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_SENDER_OTA_START parse error " + parse);
                handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
            }
        } else if (parse.code == FunctionCodes.SENDER_OTA_FILE) {
            logOta("[receive] ret = " + parse);
            if (parse.reps.success()) {
                if (parse.reps instanceof OTAFileRep) {
                    if (((OTAFileRep) parse.reps).state == 0) {
                        // State 0 means the device accepted the file info. The index for the
                        // offset request is then worked out by otaUpgrader from this same reply.
                        sendOtaOffset(otaUpgrader.getFileAccessIndex((OTAFileRep) parse.reps));
                    } else {
                        handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                    }
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_SENDER_OTA_FILE parse error " + parse);
                handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
            }
        } else if (parse.code == FunctionCodes.SENDER_OTA_OFFSET) {
            logOta("[receive] ret = " + parse);
            if (parse.reps.success()) {
                if (parse.reps instanceof OTAOffsetRep) {
                    // The offset returned by the device becomes the upgrader's starting index, and
                    // the first chunk is sent at once.
                    otaUpgrader.setOffsetIndex(((OTAOffsetRep) parse.reps).offset);
                    sendOtaData();
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_SENDER_OTA_OFFSET parse error " + parse);
                handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
            }
        } else if (parse.code == FunctionCodes.SENDER_OTA_UPGRADE) {
            if (parse.reps.success()) {
                if (parse.reps instanceof OTASendRep) {
                    // Each accepted chunk (state 0) triggers the next sendOtaData, so chunks go
                    // out one at a time, each waiting for the device's reply. Any non-zero state
                    // ends the upgrade with BZS_OTA_UPGRADE_FAIL.
                    if (((OTASendRep) parse.reps).state == 0) {
                        sendOtaData();
                    } else {
                        logOta("[receive][error] ret = " + parse);
                        handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                    }
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_SENDER_OTA_UPGRADE parse error " + parse);
                logOta("[receive][error] ret = " + parse);
                handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
            }
        } else if (parse.code == FunctionCodes.SENDER_OTA_OVER) {
            logOta("[receive] ret = " + parse);
            if (parse.reps.success()) {
                if (parse.reps instanceof OTAResultRep) {
                    // State 0 is the final success of the whole chain; any other state fails the
                    // upgrade.
                    if (((OTAResultRep) parse.reps).state == 0) {
                        handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                    }
                }
            } else {
                L.e(TAG, "dealWithResponse:FUN_SENDER_OTA_UPGRADE parse error " + parse);
                handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
            }
        }
    }

    /**
     * Handles only the two file-load outcomes. A ready file starts the file-info step, and a load
     * failure is turned into BZS_OTA_UPGRADE_FAIL. For these two the method returns false; every
     * other code is passed to the superclass and its result returned.
     */
    @Override
    public boolean handleMessage(Message msg) {
        L.d(TAG, "handleMessage: msg " + msg.what);
        switch (msg.what) {
            case ErrorCodes.BZS_OTA_FILE_READY:
                sendOtaFileInfo();
                break;
            case ErrorCodes.BZS_OTA_FILE_FAIL:
                handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_FAIL);
                break;
            default:
                return super.handleMessage(msg);
        }
        return false;
    }

    @Override
    void requestDeviceInfo() {
        sendDeviceInfoRequest();
    }

    /**
     * For an unconfigured device the device-info request cannot be built until the server returns
     * an auth key for pairInfo.uuid, so the send happens inside the success callback, under flag
     * 1. A configured device is asked at once with the loginKey-based key under flag 4, with no
     * session key.
     */
    private void sendDeviceInfoRequest() {
        if (pairInfo.isNoConfig()) {
            businessApi.getAuthKey(pairInfo.uuid, new Business.ResultListener<AuthKeyBean>() {
                @Override
                public void onFailure(BusinessResponse businessResponse, AuthKeyBean authKeyBean, String s) {
                    onAuthKeyFailure(businessResponse, authKeyBean, s);
                }

                @Override
                public void onSuccess(BusinessResponse businessResponse, AuthKeyBean authKeyBean, String s) {
                    onAuthKeySuccess(businessResponse, authKeyBean, s);
                }

                public void onAuthKeyFailure(BusinessResponse businessResponse, AuthKeyBean authKeyBean, String s) {
                    L.d(TAG, "onFailure() called with: businessResponse = [" + businessResponse.getErrorCode() + "]," +
                            " s = [" + businessResponse.getErrorMsg() + "]");
                    // Clearing the server key keeps getServerSecretKey() from returning a key left over
                    // from an earlier attempt.
                    pairInfo.serverAuthKey = "";
                    // The failure path sends nothing to the device; configuration stops at
                    // CONFIG_ERROR_AUTH_KEY.
                    handler.sendEmptyMessage(ErrorCodes.CONFIG_ERROR_AUTH_KEY);
                    logOrder("[getAuthKey]onFailure() called with: businessResponse = [" + businessResponse.getErrorCode() + "]," +
                            " s = [" + businessResponse.getErrorMsg() + "]");
                }

                // encryptedAuthKey is stored before getServerSecretKey is called, because that
                // method reads pairInfo.serverAuthKey. The server's hex random is decoded to bytes
                // and passed as the session key.
                public void onAuthKeySuccess(BusinessResponse businessResponse, AuthKeyBean serverAuthKey, String s) {
                    L.d(TAG, "onSuccess() called with: businessResponse = [" + businessResponse + "]," +
                            " s = [" + serverAuthKey + "], s2 = [" + s + "]");
                    logOrder("onSuccess() called with: businessResponse = [" + businessResponse + "]," +
                            " s = [" + serverAuthKey + "], s2 = [" + s + "]");
                    pairInfo.serverAuthKey = serverAuthKey.encryptedAuthKey;
                    sendCommand(getServerSecretKey(), ByteOrderUtils.hexToBytes(serverAuthKey.random), 1);
                }
            });
        } else {
            sendCommand(getLoginSecretKey(), null, 4);
        }
    }

    /**
     * Sends a device-info request with an empty payload. The two callers pass getServerSecretKey
     * with flag 1 or getLoginSecretKey with flag 4, the same pairs getPackage maps. In every
     * builder in this class setSessionId receives the length of the array given to setKey (0 for
     * an empty payload), so a changed payload needs both updated. Its callbacks only log.
     */
    private void sendCommand(byte[] iv, byte[] sessionKey, int securityFlag) {
        EncryptedRequest encryptedRequest = new EncryptedRequest.Builder()
                .setAckSn(0)
                .setCode(FunctionCodes.SENDER_DEVICE_INFO)
                .setKey(new byte[0])
                .setSessionId(0)
                .setIv(iv)
                .setSessionKey(sessionKey)
                .setSecurityFlag(securityFlag)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                    }
                })
                .build();
        sendRequest(encryptedRequest);
    }

    /**
     * Sends the pairing request. The device's bind result comes back in the SENDER_PAIR branch of
     * dealWithResponse.
     */
    @Override
    void requestConfigMode() {
        byte[] uuidBytes = ByteOrderUtils.utf8StringToBytes(pairInfo.uuid);
        byte[] loginKeyBytes = ByteOrderUtils.utf8StringToBytes(pairInfo.loginKey);
        byte[] devIdBytes = ByteOrderUtils.utf8StringToBytes(pairInfo.devId);
        // The payload is UTF-8 uuid, UTF-8 loginKey and UTF-8 devId, followed by zero bytes that
        // pad the devId part to 22 bytes. With a 20-byte devId, 2 zero bytes follow it. A devId
        // over 22 bytes makes the array size negative and throws NegativeArraySizeException.
        byte[] placeholderBytes = new byte[22 - devIdBytes.length];
        Arrays.fill(placeholderBytes, (byte) 0);

        List<byte[]> list = new ArrayList<>();
        list.add(uuidBytes);
        list.add(loginKeyBytes);
        list.add(devIdBytes);
        list.add(placeholderBytes);
        byte[] bytes = FrameByteUtils.concatAll(list);

        // Before configuration the request is sealed with the key from getAuthSecretKey() and flag
        // 2; once configured it uses the loginKey-based key and flag 5, matching the flag numbers
        // getPackage maps to the same methods.
        EncryptedRequest encryptedRequest = pairInfo.isNoConfig() ? new EncryptedRequest.Builder()
                .setAckSn(0)
                .setCode(FunctionCodes.SENDER_PAIR)
                .setKey(bytes)
                .setSessionId(bytes.length)
                .setIv(getAuthSecretKey())
                .setSecurityFlag(2)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                    }
                })
                .build() : new EncryptedRequest.Builder()
                .setAckSn(0)
                .setCode(FunctionCodes.SENDER_PAIR)
                .setKey(bytes)
                .setSessionId(bytes.length)
                .setIv(getLoginRandSecretKey())
                .setSecurityFlag(5)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                    }
                })
                .build();
        sendRequest(encryptedRequest);
    }

    /**
     * Activation is sent as a device-status request with an empty payload under flag 5. The
     * device's reply only reaches the SENDER_DEVICE_STATUS branch, which logs it.
     */
    @Override
    void requestActivation() {
        EncryptedRequest encryptedRequest = new EncryptedRequest.Builder()
                .setAckSn(0)
                .setCode(FunctionCodes.SENDER_DEVICE_STATUS)
                .setKey(new byte[0])
                .setSessionId(0)
                .setIv(getLoginRandSecretKey())
                .setSecurityFlag(5)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                    }
                })
                .build();
        sendRequest(encryptedRequest);
    }

    @Override
    void startOtaUpgrade() {
        // The only payload byte is the file type from otaUpgrader, so startOta must have created
        // it first. The device answers in the SENDER_OTA_START branch of dealWithResponse.
        byte[] bytes = {(byte) otaUpgrader.getFileType()};
        EncryptedRequest encryptedRequest = new EncryptedRequest.Builder()
                .setAckSn(0)
                .setCode(FunctionCodes.SENDER_OTA_START)
                .setKey(bytes)
                .setSessionId(1)
                .setIv(getLoginRandSecretKey())
                .setSecurityFlag(5)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                    }
                })
                .build();
        // Every OTA request built in this class (start, file info, offset, data chunk and over) is
        // set to Level.BLOCK before it is sent.
        encryptedRequest.setLevel(XRequest.Level.BLOCK);
        sendRequest(encryptedRequest);
        logOta("request OTA");
    }

    @Override
    int getUpgradeProgress() {
        if (otaUpgrader != null) {
            return otaUpgrader.getProgress();
        }
        return 0;
    }

    private void sendOtaFileInfo() {
        // The file info is built by otaUpgrader from pairInfo.productId. The device's accept or
        // refuse arrives in the SENDER_OTA_FILE branch.
        byte[] bytes = otaUpgrader.buildFileInfo(pairInfo.productId);
        EncryptedRequest encryptedRequest = new EncryptedRequest.Builder()
                .setAckSn(0)
                .setCode(FunctionCodes.SENDER_OTA_FILE)
                .setKey(bytes)
                .setSessionId(bytes.length)
                .setIv(getLoginRandSecretKey())
                .setSecurityFlag(5)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                    }
                })
                .build();
        encryptedRequest.setLevel(XRequest.Level.BLOCK);
        sendRequest(encryptedRequest);
    }

    private void sendOtaOffset(int index) {
        byte[] fileType = {(byte) otaUpgrader.getFileType()};
        // The payload is 5 bytes: the file type, then the index as 4 big-endian bytes. Index 256,
        // for example, becomes 00 00 01 00 after the type byte.
        byte[] indexBytes = ByteOrderUtils.intToBytes4BE(index);
        byte[] payload = FrameByteUtils.concat(fileType, indexBytes);
        EncryptedRequest encryptedRequest = new EncryptedRequest.Builder()
                .setAckSn(0)
                .setCode(FunctionCodes.SENDER_OTA_OFFSET)
                .setKey(payload)
                .setSessionId(payload.length)
                .setIv(getLoginRandSecretKey())
                .setSecurityFlag(5)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                    }
                })
                .build();
        encryptedRequest.setLevel(XRequest.Level.BLOCK);
        sendRequest(encryptedRequest);
    }

    /**
     * Posts a progress update before anything else, so the listener sees the percentage even on
     * the last call. It then stops quietly once the upgrade state has ended, and in that case
     * neither a chunk nor the over request is sent.
     */
    private void sendOtaData() {
        handler.sendEmptyMessage(ErrorCodes.BZS_OTA_UPGRADE_PERCENT);
        logOta("[send] sendOTAData3 percent = " + this.otaUpgrader.getProgress() + "%, index = " + this.otaUpgrader.getIndex());
        if (!isUpgrading()) {
            logOta("[ota error] isOta Status = false");
            return;
        }

        byte[] bytes = otaUpgrader.getRequestPackage();
        EncryptedRequest encryptedRequest;
        if (bytes != null) {
            encryptedRequest = new EncryptedRequest.Builder()
                    .setAckSn(0)
                    .setCode(FunctionCodes.SENDER_OTA_UPGRADE)
                    .setKey(bytes)
                    .setSessionId(bytes.length)
                    .setIv(getLoginRandSecretKey())
                    .setSecurityFlag(5)
                    .setCallback(new Callback() {
                        @Override
                        public void onSuccess() {
                            L.d(TAG, "onCommandSuccess() called");
                        }

                        @Override
                        public void onFailure(Exception e) {
                            L.e(TAG, "onError: " + e.getMessage());
                        }
                    })
                    .build();
           // Only chunk requests are marked with setDataPacket(true); the over request in the
           // branch below is not.
           encryptedRequest.setDataPacket(true);
        } else {
            // no more data left: ask the device for the upgrade result
            byte[] fileType = {(byte) otaUpgrader.getFileType()};
            encryptedRequest = new EncryptedRequest.Builder()
                    .setAckSn(0)
                    .setCode(FunctionCodes.SENDER_OTA_OVER)
                    .setKey(fileType)
                    .setSessionId(1)
                    .setIv(getLoginRandSecretKey())
                    .setSecurityFlag(5)
                    .setCallback(new Callback() {
                        @Override
                        public void onSuccess() {
                            L.d(TAG, "onCommandSuccess() called");
                        }

                        @Override
                        public void onFailure(Exception e) {
                            L.e(TAG, "onError: " + e.getMessage());
                        }
                    }).build();
        }
        encryptedRequest.setLevel(XRequest.Level.BLOCK);
        sendRequest(encryptedRequest);
    }


    /**
     * Maps a security flag to its key. Flag 1 gives the server auth key, 2 the auth key with
     * srand, 3 an empty array, 4 the login key and 5 the login key with srand. Any other flag
     * yields null, not an empty array.
     */
    @Override
    public byte[] getPackage(int flag) {
        return flag == 1 ? getServerSecretKey() :
                flag == 2 ? getAuthSecretKey() :
                flag == 3 ? getEmptySecretKey() :
                flag == 4 ? getLoginSecretKey() :
                flag == 5 ? getLoginRandSecretKey() : null;
    }

    /**
     * Hex-decodes the server auth key saved by the auth-key callback, so a stored "0a1b" would
     * give the two bytes 0x0a and 0x1b. A null or empty value gives an empty array, which is also
     * what the auth-key failure path leaves behind.
     */
    public byte[] getServerSecretKey() {
        L.d(TAG, "getSecretKey1() called");
        logOrder("[secretKey]getSecretKey1");
        if (!TextUtils.isEmpty(pairInfo.serverAuthKey)) {
            return ByteOrderUtils.hexToBytes(pairInfo.serverAuthKey);
        }
        return new byte[0];
    }

    /**
     * Hashes twice: a digest of authKey's bytes (String.getBytes, which uses the platform default
     * charset), followed by srand, then a digest of that joined array. It returns an empty array
     * while either srand or authKey is null.
     */
    public byte[] getAuthSecretKey() {
        L.d(TAG, "getSecretKey2() called");
        logOrder("[secretKey]getSecretKey2");
        if (pairInfo.srand == null || pairInfo.authKey == null) return new byte[0];

        byte[] s1k = CryptoUtils.md5Digest(pairInfo.authKey.getBytes());
        byte[] bytes = FrameByteUtils.concat(s1k, pairInfo.srand);
        return CryptoUtils.md5Digest(bytes);
    }

    /**
     * Flag 3 key; it always returns a new empty array and only logs the call.
     */
    public byte[] getEmptySecretKey() {
        logOrder("[secretKey]getSecretKey3");
        return new byte[0];
    }

    /**
     * Digest of the UTF-8 loginKey alone, or an empty array while loginKey is null or empty. It
     * needs no srand, so it works before any device-info reply has been handled.
     */
    public byte[] getLoginSecretKey() {
        L.d(TAG, "getSecretKey4() called");
        logOrder("[secretKey]getSecretKey4");
        if (TextUtils.isEmpty(pairInfo.loginKey)) return new byte[0];
        return CryptoUtils.md5Digest(ByteOrderUtils.utf8StringToBytes(pairInfo.loginKey));
    }

    /**
     * Digest of the UTF-8 loginKey followed by srand. Every flag 5 request in this class is built
     * with this key, so all of them carry an empty key while srand is null or loginKey is empty.
     */
    public byte[] getLoginRandSecretKey() {
        L.d(TAG, "getSecretKey5() called");
        logOrder("[secretKey]getSecretKey5");
        if (TextUtils.isEmpty(pairInfo.loginKey) || pairInfo.srand == null) {
            return new byte[0];
        } else {
            return CryptoUtils.md5Digest(FrameByteUtils.concat(ByteOrderUtils.utf8StringToBytes(pairInfo.loginKey), pairInfo.srand));
        }
    }

    /**
     * Refuses to send while an upgrade runs, and also when the builder yields a null list or no DP
     * ids; both refusals report through iControlCallback, which is therefore expected to be
     * non-null. Otherwise it packs ids, types and packages into one batch. The callback then
     * reports only whether the request itself succeeded, since the device's DpsSendRep is just
     * logged.
     */
    @Override
    public void sendDps(String devId, String dps, final IResultCallback iControlCallback) {
        L.d(TAG, "sendDps() called with: devId = [" + devId + "], dps = [" + dps + "], " +
                "iControlCallback = [" + iControlCallback + "]");
        logOrder("[publish] dps = " + dps);
        if (isUpgrading()) {
            iControlCallback.onError("error", "now is upgrade ota");
            L.e(TAG, "now is upgrade ota");
            logOrder("[send][error]now is upgrade ota");
            return;
        }
        DpRequestBuilder.DpRequestBundle requestBundle = DpRequestBuilder.buildDpRequests(2, devId, dps);
        if (requestBundle.dpIds == null || requestBundle.dpTypes == null || requestBundle.requestPackages == null ||
                requestBundle.dpIds.size() == 0) {
            L.e(TAG, "sendDps dpIdList is empty");
            logOrder("[publish]no dps or dps is invalid");
            iControlCallback.onError("error", "no dps or dps is invalid");
            return;
        }

        byte[] dpCommand = CryptoUtils.buildPacketBatch(requestBundle.dpIds, requestBundle.dpTypes, requestBundle.requestPackages);
        EncryptedRequest rq = new EncryptedRequest.Builder()
                .setAckSn(0)
                .setCode(FunctionCodes.SENDER_DPS)
                .setKey(dpCommand)
                .setSessionId(dpCommand.length)
                .setIv(getLoginRandSecretKey())
                .setSecurityFlag(5)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                        logOrder("[publish] onCommandSuccess ");
                        iControlCallback.onSuccess();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                        logOrder("[publish] error " + e.getMessage());
                        iControlCallback.onError("error", e.getMessage());
                    }
                })
                .build();
        sendRequest(rq);
    }

    @Override
    public void unbind(final IResultCallback iControlCallback) {
        EncryptedRequest encryptedRequest = new EncryptedRequest.Builder()
                .setAckSn(0)
                .setCode(FunctionCodes.SENDER_UNBIND)
                .setKey(new byte[0])
                .setSessionId(0)
                .setIv(getLoginRandSecretKey())
                .setSecurityFlag(5)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                        iControlCallback.onSuccess();
                        // On success the caller is told first and the link is dropped 1000 ms
                        // later on the handler. On failure the error is reported and the link is
                        // dropped at once. The device's UnbindRep is handled separately in
                        // dealWithResponse.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                disconnect();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                        iControlCallback.onError("error", e.getMessage());
                        disconnect();
                    }
                })
                .build();
        sendRequest(encryptedRequest);
    }

    /**
     * Follows the same flow as unbind but with SENDER_DEVICE_RESET. The device's ResetRep goes to
     * its own branch of dealWithResponse.
     */
    @Override
    public void resetFactory(final IResultCallback iControlCallback) {
        L.d(TAG, "resetFactory() called with: iControlCallback = [" + iControlCallback + "]");
        EncryptedRequest encryptedRequest = new EncryptedRequest.Builder()
                .setAckSn(0)
                .setCode(FunctionCodes.SENDER_DEVICE_RESET)
                .setKey(new byte[0])
                .setSessionId(0)
                .setIv(getLoginRandSecretKey())
                .setSecurityFlag(5)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                        iControlCallback.onSuccess();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                disconnect();
                            }
                        }, 1000);

                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                        iControlCallback.onError("error", e.getMessage());
                        disconnect();
                    }
                })
                .build();
        sendRequest(encryptedRequest);
    }

    /**
     * This controller offers no data channel; the listener fails at once with code -1 and is not
     * stored.
     */
    @Override
    public void addDataChannelListener(DataChannelListener dataChannelListener) {
        dataChannelListener.onFail(-1, "not support");
    }

    /**
     * Accepts upgrade types 0 and 1 only; any other type fails the listener with "type not
     * support". A new BleUpgradeV3DataModel is created only when no upgrade is running, so a
     * repeated call mid-upgrade keeps the current model. Type 1 also stores mcuVersion in
     * pairInfo.mv before the superclass starts the upgrade.
     */
    @Override
    public void startOta(String binFilePath, int upgradeType, String mcuVersion, OnBleUpgradeListener bleUpgradeListener) {
        if (upgradeType == 0 || upgradeType == 1) {
            if (!isUpgrading()) {
                otaUpgrader = new BleUpgradeV3DataModel(handler, upgradeType, mcuVersion, binFilePath);
            }
            if (upgradeType == 1) {
                pairInfo.mv = mcuVersion;
            }
            super.startUpgrade(upgradeType, bleUpgradeListener);
        } else {
            bleUpgradeListener.onFail("error", "type not support");
        }
    }

    @Override
    public void clearState() {
        //do nothing
    }

    /**
     * Answers a DP report using the report's own code, with the report's sn as ack sn and a
     * one-byte result payload.
     */
    private void sendDpReportAck(int fun, int sn, boolean isSuccess) {
        // 0 acknowledges a successful report, 1 a failed one
        byte result = 0;
        if (!isSuccess) {
            result = 1;
        }
        byte[] key = new byte[1];
        key[0] = result;
        EncryptedRequest encryptedRequest = new EncryptedRequest.Builder()
                .setAckSn(sn)
                .setCode(fun)
                .setKey(key)
                .setSessionId(1)
                .setIv(getLoginRandSecretKey())
                .setSecurityFlag(5)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                    }
                })
                .build();
        sendRequest(encryptedRequest);
    }

    /**
     * Fetches the server time and answers the device only on success; a failure is logged and the
     * device's request gets no reply. sn and fun are captured so the answer echoes the request's
     * sn and picks its format: TIME1 gets a timestamp string, TIME2 gets calendar fields.
     */
    private void requestDeviceTime(final int sn, final int fun) {
        businessApi.getServerTime(new Business.ResultListener<Long>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Long aLong, String s) {
                onTimeFailure(businessResponse, aLong, s);
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Long aLong, String s) {
                onTimeSuccess(businessResponse, aLong, s);
            }

            public void onTimeFailure(BusinessResponse businessResponse, Long aLong, String s) {
                L.e(TAG, "getTime onFailure code = " + businessResponse.getErrorCode() + ", msg = " + businessResponse.getErrorMsg());
                logOrder("getTime onFailure code = " + businessResponse.getErrorCode() + ", msg = " + businessResponse.getErrorMsg());
            }

            public void onTimeSuccess(BusinessResponse businessResponse, Long aLong, String s) {
                L.d(TAG, "onSuccess() called with: businessResponse = [" + businessResponse + "], aLong = [" + aLong + "], s = [" + s + "]");
                logOrder("update Time = " + aLong);
                if (fun == FunctionCodes.RECEIVE_TIME1_REQ) {
                    // The server value is multiplied by 1000, so it is taken as seconds and both
                    // senders receive milliseconds. A null Long here would throw on unboxing.
                    sendTimestamp(aLong * 1000, sn);
                } else if (fun == FunctionCodes.RECEIVE_TIME2_REQ) {
                    sendCalendarTime(aLong * 1000, sn);
                }
            }
        });
    }

    /**
     * Sends the millisecond time as 13 ASCII digits, left-padded with '0', followed by the zone
     * value as 2 big-endian bytes, which is 15 bytes for any time of at most 13 digits. For
     * example, time 5000 becomes "0000000005000"; a value that already has 13 or more digits gets
     * no padding.
     */
    private void sendTimestamp(long time, int sn) {

        String timeStr = String.valueOf(time);
        StringBuilder sb = new StringBuilder(timeStr);
        int size = 13 - timeStr.length();
        for (int i = 0; i < size; i++) {
            sb.insert(0, "0");
        }
        byte[] timeBytes = ByteStringUtils.utf8ToBytes(sb.toString());
        byte[] timeZone = ByteOrderUtils.intToBytes2BE(TimeZoneUtils.getTimeZoneOffsetPercent());
        logOrder("update Time = " + sb.toString() + ",zone=  " + TimeZoneUtils.getTimeZoneOffsetPercent());
        byte[] key = FrameByteUtils.concat(timeBytes, timeZone);

        EncryptedRequest encryptedRequest = new EncryptedRequest.Builder()
                .setAckSn(sn)
                .setCode(FunctionCodes.RECEIVE_TIME1_REQ)
                .setKey(key)
                .setSessionId(key.length)
                .setIv(getLoginRandSecretKey())
                .setSecurityFlag(5)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                    }
                })
                .build();
        sendRequest(encryptedRequest);
    }

    /**
     * Subtracting the default zone's offset at that instant shifts the Calendar so that its
     * fields, read in the local zone, show UTC clock time. In a zone at +8 h, for example, every
     * field ends up 8 hours earlier than local time.
     */
    private void sendCalendarTime(long time, int sn) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.MILLISECOND, - TimeZone.getDefault().getOffset(time));
        int year = c.get(Calendar.YEAR) - 2000;
        int month = c.get(Calendar.MONTH) + 1; //Calendar.JANUARY value is 0
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int weekDay = c.get(Calendar.DAY_OF_WEEK) - 1; //Calendar.SUNDAY value is 1
        logOrder("update2 Time  year = " + year + ",month = " + month + ",day = " + day + ",hour = " +
                "" + hour + ",min = " + minute + ",sec = " + second + ",week= " + weekDay + ", zone = " + TimeZoneUtils.getTimeZoneOffsetPercent());

        // The payload is 7 single bytes (year minus 2000, month 1 to 12, day, hour, minute,
        // second, weekday with Sunday as 0), followed by the zone value as 2 big-endian bytes, 9
        // bytes in all. Each field is cast to a byte, so only values up to 255 survive unchanged.
        byte[] times = new byte[7];
        times[0] = (byte) year;
        times[1] = (byte) month;
        times[2] = (byte) day;
        times[3] = (byte) hour;
        times[4] = (byte) minute;
        times[5] = (byte) second;
        times[6] = (byte) weekDay;
        byte[] timeZone = ByteOrderUtils.intToBytes2BE(TimeZoneUtils.getTimeZoneOffsetPercent());
        byte[] key = FrameByteUtils.concat(times, timeZone);
        EncryptedRequest encryptedRequest = new EncryptedRequest.Builder()
                .setAckSn(sn)
                .setCode(FunctionCodes.RECEIVE_TIME2_REQ)
                .setKey(key)
                .setSessionId(key.length)
                .setIv(getLoginRandSecretKey())
                .setSecurityFlag(5)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(TAG, "onError: " + e.getMessage());
                    }
                })
                .build();
        sendRequest(encryptedRequest);
    }

}
