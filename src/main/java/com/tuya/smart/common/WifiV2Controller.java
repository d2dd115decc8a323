/*
 * Drives one Bluetooth device through Wi-Fi provisioning and then carries its data-point, time and
 * unbind traffic. connectDevice arms a 100 s timeout and calls connectOrRegisterDevice. For a
 * device that still needs network config, that call loads the credentials from pair.params and
 * opens the link, and sendConfigInfo then sends them. After that, the cloud is polled by token
 * through queryTokenStatus and queryDevice until notifyConfigSuccess runs. Device frames enter
 * through onRetReceived and turn into handler message codes. handleMessage acts on those codes and
 * moves configStatus, while the isConfigFinished checks stop late network callbacks from reopening
 * a finished run.
 */
package com.tuya.smart.common;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.ble.core.analysis.BleWifiStatHelper;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.sdk.ble.core.open.TuyaBleManager;
import com.tuya.sdk.ble.core.packet.bean.DeviceStatusSendRep;
import com.tuya.sdk.ble.core.packet.bean.DpsReportRep;
import com.tuya.sdk.ble.core.packet.bean.DpsSendRep;
import com.tuya.sdk.ble.core.packet.bean.ResetRep;
import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.sdk.ble.core.packet.bean.SendWiFiInfoRep;
import com.tuya.sdk.ble.core.packet.bean.Time1ReqRep;
import com.tuya.sdk.ble.core.packet.bean.Time2ReqRep;
import com.tuya.sdk.ble.core.packet.bean.TimeDpsReportRep;
import com.tuya.sdk.ble.core.packet.bean.UnbindRep;
import com.tuya.sdk.ble.core.packet.bean.WiFiConfigResultRep;
import com.tuya.sdk.blelib.connect.response.BleReadRssiResponse;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.interior.config.bean.ConfigDevResp;
import com.tuya.smart.interior.device.bean.GwDevResp;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps per-device state in configStatus and the two listener lists; pair, handler, authRequester
 * and the request helpers come from V2WifiBaseConnect, and the handler message codes are shared
 * with ErrorCodes.
 */
public class WifiV2Controller extends V2WifiBaseConnect implements Handler.Callback, DpHandler {
    private static final String TAG = "tyble_WifiV2Controller";
    /**
     * Wait between sending the Wi-Fi info and the first cloud token check; every later check waits
     * RETRY_DELAY_MS instead.
     */
    private static final long QUERY_DELAY_MS = 4000;
    private static final long RETRY_DELAY_MS = 2000;
    /**
     * Overall pairing deadline of 100 s (100 * 1000 ms); the CONFIG_TIME_OUT message it arms is
     * routed by handleMessage to onConnectError.
     */
    private static final long CONNECT_TIMEOUT_MS = 100 * 1000;

    /**
     * Values of configStatus. CONNECTING and WAITING make connectDevice ignore a second call;
     * CONFIG_SUCCESS and FAILED make isConfigFinished true; CONFIGURED is set once the link is up
     * and the credentials are being sent.
     */
    private static final int STATUS_INIT = 10;
    private static final int STATUS_CONNECTING = 11;
    private static final int STATUS_CONFIG_SUCCESS = 12;
    private static final int STATUS_FAILED = 13;
    private static final int STATUS_WAITING = 14;
    private static final int STATUS_CONFIGURED = 15;

    /**
     * Copy-on-write lists, so a listener can be added or removed while a notify loop runs; the add
     * and remove methods skip null and duplicates.
     */
    private final List<ConfigStateListener> deviceListeners = new CopyOnWriteArrayList<>();
    private final List<BleNotifyListener> dpListeners = new CopyOnWriteArrayList<>();
    /**
     * Credentials start as empty strings, so queryTokenStatus can read token.length() even if no
     * config run has filled them.
     */
    private String token = "";
    private String password = "";
    private String mac = "";
    private String ssid = "";
    private int configStatus = STATUS_INIT;
    /**
     * True only on the config path while a stats record is open; whichever of notifyConfigSuccess
     * or notifyConnectError runs first clears it, so the record is ended once.
     */
    private boolean configInProgress = false;
    /**
     * Caches data-point reports fed by onRetReceived and read back by getLastDpResponse;
     * notifyConfigSuccess gives it the device address and id.
     */
    private BleDpsCache dpHandler = new BleDpsCache(handler);


    @Override
    void onRetReceived(Ret ret) {
        L.w(TAG, "handlerBusinessRet: parse = " + ret);
        if (ret.code == FunctionCodes.SENDER_WIFI_INFO) {
            if (!ret.reps.success()) {
                L.e(TAG, "dealWithResponse:FUN_SENDER_WIFI_INFO parse error " + ret);
                // A parse failure of the send-info reply aborts pairing:
                // WIFI_CONFIG_INFO_SENDER_FAIL is routed to onConnectError.
                handler.sendEmptyMessage(ErrorCodes.WIFI_CONFIG_INFO_SENDER_FAIL);
                return;
            }
            if (ret.reps instanceof SendWiFiInfoRep) {
                boolean sendStatus = ((SendWiFiInfoRep) ret.reps).status;
                L.d(TAG, "dealWithResponse:FUN_SENDER_WIFI_INFO, sendStatus = " + sendStatus);
                if (sendStatus) {
                    handler.sendEmptyMessage(ErrorCodes.WIFI_CONFIG_INFO_SENDER_SUCCESS);
                } else {
                    handler.sendEmptyMessage(ErrorCodes.WIFI_CONFIG_INFO_SENDER_FAIL);
                }
            }
        } else if (ret.code == FunctionCodes.RECEIVE_CONFIG_RESULT) {
            if (!ret.reps.success()) {
                L.e(TAG, "dealWithResponse:FUN_RECEIVE_CONFIG_RESULT parse error " + ret);
                return;
            }
            if (ret.reps instanceof WiFiConfigResultRep) {
                int configType = ((WiFiConfigResultRep) ret.reps).type;
                log("dealWithResponse: FUN_RECEIVE_CONFIG_RESULT type = " + configType);
                // The result frame is acked before its type is read, so the device gets an ack
                // even on failure; type 0 posts nothing, and success is left to the cloud token
                // polling.
                sendConfigResult();
                if (configType != 0) {
                    BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("error,code = [" + configType + "]");
                    handler.sendEmptyMessage(ErrorCodes.WIFI_CONFIG_CHECK_RESULT_ERROR);
                }
            }
        } else if (ret.code == FunctionCodes.SENDER_UNBIND) {
            if (!ret.reps.success()) {
                L.e(TAG, "dealWithResponse:FUN_SENDER_UNBIND parse error " + ret);
                return;
            }
            if (ret.reps instanceof UnbindRep) {
                boolean unbindRet = ((UnbindRep) ret.reps).status;
                L.e(TAG, "dealWithResponse:FUN_SENDER_UNBIND, unbindRet = " + unbindRet);
                // After unbind, 112 goes through onConnectError, which disconnects and notifies
                // listeners of failure whether the unbind succeeded or not.
                handler.sendEmptyMessage(ErrorCodes.CONFIG_UNBIND_SUCCESS);
                // Only the delete-result log differs by status; the handler message above is the
                // same either way.
                if (unbindRet)
                    reportResult(true, "");
                else
                    reportResult(false, "unbindRet = " + unbindRet);
            }
        } else if (ret.code == FunctionCodes.SENDER_DEVICE_RESET) {
            if (!ret.reps.success()) {
                L.e(TAG, "dealWithResponse:FUN_SENDER_DEVICE_RESET parse error " + ret);
                return;
            }
            if (ret.reps instanceof ResetRep) {
                boolean resetRet = ((ResetRep) ret.reps).status;
                L.e(TAG, "dealWithResponse:FUN_SENDER_DEVICE_RESET, resetRet = " + resetRet);
                // Uses the same message as unbind, so a reset reply also disconnects and reports
                // an error to the listeners.
                handler.sendEmptyMessage(ErrorCodes.CONFIG_UNBIND_SUCCESS);
                if (resetRet)
                    reportResult(true, "");
                else
                    reportResult(false, "resetRet = " + resetRet);
            }
        } else if (ret.code == FunctionCodes.SENDER_DPS) {
            if (!ret.reps.success()) {
                L.e(TAG, "dealWithResponse:FUN_SENDER_DPS parse error " + ret);
                return;
            }
            if (ret.reps instanceof DpsSendRep) {
                boolean sendDpsRet = ((DpsSendRep) ret.reps).status;
                // The device's answer to sendDps is only logged; the caller's callback was already
                // settled when the request was sent.
                L.e(TAG, "dealWithResponse:FUN_SENDER_DPS, sendDpsRet = " + sendDpsRet);
            }
        } else if (ret.code == FunctionCodes.SENDER_DEVICE_STATUS) {
            if (!ret.reps.success()) {
                L.e(TAG, "dealWithResponse:FUN_SENDER_DEVICE_STATUS parse error " + ret);
                return;
            }
            if (ret.reps instanceof DeviceStatusSendRep) {
                boolean statusQueryRet = ((DeviceStatusSendRep) ret.reps).status;
                L.d(TAG, "dealWithResponse:FUN_SENDER_DEVICE_STATUS, statusQueryRet = " + statusQueryRet);
            }
        } else if (ret.code == FunctionCodes.RECEIVE_DP) {
            if (!ret.reps.success()) {
                L.e(TAG, "dealWithResponse:FUN_RECEIVE_DP parse error " + ret);
                // A report that fails to parse is still answered, with a failure byte and the
                // frame's sn, so the device gets a reply.
                sendDpReportAck(FunctionCodes.RECEIVE_DP, ret.sn, false);
                return;
            }
            if (ret.reps instanceof DpsReportRep) {
                sendDpReportAck(FunctionCodes.RECEIVE_DP, ret.sn, true);
                // Untimed reports are stored with time 0; the timed branch below passes the
                // device-supplied dpTime instead.
                dpHandler.updateDpStatus(0, ((DpsReportRep) ret.reps).bleDpResponseBean);
            }
        } else if (ret.code == FunctionCodes.RECEIVE_TIME_DP) {
            if (!ret.reps.success()) {
                L.e(TAG, "dealWithResponse:FUN_RECEIVE_TIME_DP parse error " + ret);
                sendDpReportAck(FunctionCodes.RECEIVE_TIME_DP, ret.sn, false);
                return;
            }
            if (ret.reps instanceof TimeDpsReportRep) {
                sendDpReportAck(FunctionCodes.RECEIVE_TIME_DP, ret.sn, true);
                dpHandler.updateDpStatus(((TimeDpsReportRep) ret.reps).dpTime, ((TimeDpsReportRep) ret.reps).bleDpResponseBean);
            }
        } else if (ret.code == FunctionCodes.RECEIVE_TIME1_REQ) {
            if (!ret.reps.success()) {
                L.e(TAG, "dealWithResponse:FUN_RECEIVE_TIME1_REQ parse error " + ret);
                return;
            }
            if (ret.reps instanceof Time1ReqRep) {
                // Both time requests go through queryServerTime, and the function code passed with
                // the sn picks the reply format once the server time arrives.
                queryServerTime(ret.sn, ret.code);
            }
        } else if (ret.code == FunctionCodes.RECEIVE_TIME2_REQ) {
            if (!ret.reps.success()) {
                L.e(TAG, "dealWithResponse:FUN_RECEIVE_TIME2_REQ parse error " + ret);
                return;
            }
            if (ret.reps instanceof Time2ReqRep) {
                queryServerTime(ret.sn, ret.code);
            }
        }
    }

    /**
     * Logs the unbind or reset outcome against the current pair.devId.
     */
    private void reportResult(boolean success, String reason) {
        MeshLogUploader.logDeleteResult(pair.devId, success, reason);
    }

    @Override
    public void addConnectListener(ConfigStateListener configStateListener) {
        if (configStateListener != null && !deviceListeners.contains(configStateListener)) {
            deviceListeners.add(configStateListener);
        }
    }

    @Override
    public void addDpListener(BleNotifyListener bleNotifyListener) {
        if (bleNotifyListener != null && !dpListeners.contains(bleNotifyListener)) {
            dpListeners.add(bleNotifyListener);
        }
    }

    @Override
    public void removeDpListener(BleNotifyListener bleNotifyListener) {
        if (bleNotifyListener != null && dpListeners.contains(bleNotifyListener)) {
            dpListeners.remove(bleNotifyListener);
        }
    }

    /**
     * Forwards the pairing arguments to the base class configure; isRfDl is not passed on.
     */
    @Override
    public void bindDevice(boolean isRfDl, String deviceType, int deviceTypeNum, String uuid, String nameDefault, String defaultVerName, String defaultIcon, String address, Map<String, Object> params) {
        super.configure(deviceType, deviceTypeNum, uuid, nameDefault, defaultVerName, defaultIcon, address, params);
    }

    @Override
    public String getDevId() {
        return pair.devId;
    }

    @Override
    public int getDeviceType() {
        return pair.deviceType;
    }

    @Override
    public void connectDevice() {
        log("connectDevice() called " + this + ",address = " + pair.address);
        // A call while linking or waiting on the cloud returns early, so the running timeout and
        // poll messages are kept.
        if (configStatus == STATUS_CONNECTING || configStatus == STATUS_WAITING) {
            L.e(TAG, "connectOrRegisterDevice: already in connecting mConfigStatus = " + configStatus);
            return;
        }
        // Drops every pending message, including an old timeout or poll, before arming a fresh 100
        // s timeout.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(ErrorCodes.CONFIG_TIME_OUT, CONNECT_TIMEOUT_MS);
        connectOrRegisterDevice();
    }

    /**
     * Has two paths. A device still needing network config gets its credentials loaded and
     * checked, and after the link is up it is handed to sendConfigInfo through
     * WIFI_CONFIG_CONNECT_SUCCESS. Any other device is linked, reported as a success at once and
     * then asked for its status.
     */
    private void connectOrRegisterDevice() {
        configStatus = STATUS_CONNECTING;
        clearCallbacks();
        String tmpToken = "";
        String tmpPassword = "";
        String tmpSsid = "";
        String tmpMac = "";
        // Reset here so the stats flag is set only on the config path below.
        configInProgress = false;
        if (pair.isNoConfig()) {
            configInProgress = true;
            if (pair.params != null) {
                tmpSsid = (String) pair.params.get("ssid");
                tmpPassword = (String) pair.params.get("password");
                tmpToken = (String) pair.params.get("token");
                tmpMac = (String) pair.params.get("mac");
            }
            // ssid and token are required; a null password becomes "", for example for an open
            // network. Missing values post WIFI_PARAM_ERROR, which fails pairing before any link
            // is opened.
            if (TextUtils.isEmpty(tmpSsid) || TextUtils.isEmpty(tmpToken)) {
                handler.sendEmptyMessage(ErrorCodes.WIFI_PARAM_ERROR);
                return;
            } else {
                tmpPassword = tmpPassword == null ? "" : tmpPassword;
            }

            token = tmpToken;
            ssid = tmpSsid;
            password = tmpPassword;
            mac = tmpMac;
            BleWifiStatHelper.INSTANCE.startBleWifiConfigRecord(token, true);
            BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("token");
        }
        connectDevicePhy(new ConnectCallback() {
            @Override
            public void onSuccess() {
                L.d(TAG, "onConnectSuccess() called");
                if (pair.isNoConfig()) {
                    // Sending the credentials is deferred to handleMessage rather than done inside
                    // the link callback.
                    handler.sendEmptyMessage(ErrorCodes.WIFI_CONFIG_CONNECT_SUCCESS);
                } else {
                    // notifyConfigSuccess clears every pending handler message, including the
                    // connect timeout, before the status request goes out.
                    notifyConfigSuccess();
                    queryDeviceStatus();
                }

            }

            @Override
            public void onFailure(String msg) {
                L.d(TAG, "onConnectFail() called with: msg = [" + msg + "]");
                // A link failure ends pairing through onConnectError, which disconnects and
                // notifies the listeners.
                handler.sendEmptyMessage(ErrorCodes.WIFI_CONFIG_CONNECT_FAIL);
            }
        });
    }

    @Override
    public void clearSession() {
        //nothing
    }

    @Override
    public void clearState() {
        //nothing
    }

    @Override
    void onSetupDone() {
        log("disconnectAfterConnected() called mConfigStatus = " + configStatus);
        if (!pair.isNoConfig()) {
            notifyDisconnect();
        } else if (configStatus == STATUS_WAITING) {
            connectDevicePhy(new ConnectCallback() {
                @Override
                public void onSuccess() {
                    L.e(TAG, "onConnectSuccess: ");
                    // Still waiting: the link is kept open; in any other state pairing has ended,
                    // so the new link is closed.
                    if (configStatus == STATUS_WAITING) {
                        //nothing
                    } else {
                        BluetoothClientManager.getInstance().getClient().disconnect(pair.address);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    L.d(TAG, "onConnectFail() called with: msg = [" + msg + "]");
                }
            });
        }
    }

    @Override
    public boolean isConfigSuccess() {
        if (configStatus == STATUS_CONFIG_SUCCESS && !isConnected()) {
            configStatus = STATUS_FAILED;
        }
        return configStatus == STATUS_CONFIG_SUCCESS;
    }

    @Override
    public boolean isConfiguring() {
        // Only the link phase counts; WAITING and CONFIGURED both return false.
        return configStatus == STATUS_CONNECTING;
    }

    @Override
    public void cancelConfig() {
        handler.sendEmptyMessage(ErrorCodes.CONFIG_CANCEL);
        notifyConnectError(ErrorCodes.CONFIG_CANCEL, ErrorCodes.describeCode(ErrorCodes.CONFIG_CANCEL));
    }

    @Override
    public void release() {
        super.release();
        notifyConnectError(ErrorCodes.DESTROY_CALLED, ErrorCodes.describeCode(ErrorCodes.DESTROY_CALLED));
    }

    /**
     * Cancels the timeout and any pending poll, records success, points the dp cache at the
     * device, and closes an open stats record as a success. Each listener then gets the device
     * bean looked up by pair.devId, a fresh lookup for each listener.
     */
    private void notifyConfigSuccess() {
        log("notifyConfigSuccess , listener size = " + deviceListeners.size());
        handler.removeCallbacksAndMessages(null);
        configStatus = STATUS_CONFIG_SUCCESS;
        dpHandler.setDeviceIds(pair.address, pair.devId);
        if (configInProgress) {
            configInProgress = false;
            BleWifiStatHelper.INSTANCE.endBleWifiConfigRecord(true);
        }
        synchronized (deviceListeners) {
            // Iterates over a snapshot, so a listener may add or remove listeners from inside its
            // callback.
            List<ConfigStateListener> list = new ArrayList<>(deviceListeners);
            for (ConfigStateListener listener : list) {
                DeviceBean resp = ModuleBusiness.INSTANCE.getDeviceBean(pair.devId);
                listener.onConfigSuccess(pair.uuid, resp);
            }
            list.clear();
        }
    }

    /**
     * Ends pairing as failed: it clears all pending messages, closes an open stats record with the
     * message text, and passes the code as a string to each listener.
     */
    private void notifyConnectError(int code, String codeMsg) {
        log("notifyConfigError() called with: code = [" + code + "], disconnect address = " + pair.address);
        handler.removeCallbacksAndMessages(null);
        configStatus = STATUS_FAILED;
        if (configInProgress) {
            configInProgress = false;
            BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("error,msg = [" + codeMsg + "]");
            BleWifiStatHelper.INSTANCE.endBleWifiConfigRecord(false);
        }
        synchronized (deviceListeners) {
            List<ConfigStateListener> list = new ArrayList<>(deviceListeners);
            for (ConfigStateListener listener : list) {
                listener.onConfigError(pair.devId, pair.uuid, pair.devName, String.valueOf(code), codeMsg, null);
            }
            list.clear();
        }
    }

    /**
     * Unlike the error path, this removes only messages with what 111 rather than all of them;
     * setting FAILED still makes isConfigFinished true, so cloud callbacks that arrive later are
     * ignored.
     */
    private void notifyDisconnect() {
        L.d(TAG, "notifyDisconnect() called size = " + deviceListeners.size());
        log("notifyDisconnect() called size = " + deviceListeners.size());
        handler.removeMessages(111);
        configStatus = STATUS_FAILED;
        synchronized (deviceListeners) {
            List<ConfigStateListener> list = new ArrayList<>(deviceListeners);
            for (ConfigStateListener listener : list) {
                listener.onDisconnected(pair.devId, pair.uuid, pair.devName, false);
            }
            list.clear();
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // The what values are shared with the ErrorCodes table. The cases that fall through to
        // onConnectError are all pairing failures.
        log("handleMessage: msg.what = " + msg.what + ", codeMsg = " + ErrorCodes.describeCode(msg.what));
        // Returns false after a handled code; any code without a case goes to the base class
        // handleMessage.
        switch (msg.what) {
            case ErrorCodes.CONFIG_TIME_OUT:
            case ErrorCodes.CONFIG_UNBIND_SUCCESS:
            case ErrorCodes.WIFI_PARAM_ERROR:
            case ErrorCodes.WIFI_CONFIG_INFO_SENDER_FAIL:
            case ErrorCodes.WIFI_CONFIG_CHECK_RESULT_ERROR:
            case ErrorCodes.WIFI_CONFIG_CONNECT_FAIL:
                onConnectError(msg.what);
                break;
            case ErrorCodes.WIFI_CONFIG_INFO_SENDER_SUCCESS:
                // Can be reached twice, from the send callback and from the device's reply;
                // waitForDeviceStatus removes messages with what 403 before it schedules the next
                // check.
                waitForDeviceStatus();
                break;
            case ErrorCodes.WIFI_CONFIG_CHECK_RESULT:
                // Each token check either finishes the run or schedules itself again in 2 s.
                queryTokenStatus();
                break;
            case ErrorCodes.WIFI_CONFIG_CHECK_RESULT_SUCCESS:
                notifyConfigSuccess();
                break;
            case ErrorCodes.BZS_DPS_UPDATE:
                // msg.obj must be a Result; its payload, turned into a string, is passed to the dp
                // listeners.
                notifyDpReport(String.valueOf(((Result) msg.obj).getObj()));
                break;
            case ErrorCodes.WIFI_CONFIG_CONNECT_SUCCESS:
                // Leaving CONNECTING makes isConfiguring false while the credentials are being
                // sent.
                configStatus = STATUS_CONFIGURED;
                sendConfigInfo();
                break;
            default:
                return super.handleMessage(msg);
        }
        return false;
    }

    private void onConnectError(int code) {
        // The BLE link is dropped before the listeners are notified, so they hear of the failure
        // after the disconnect.
        L.d(TAG, "onErrorPrint() called with: code = [" + code + "], disconnect address = " + pair.address);
        BluetoothClientManager.getInstance().getClient().disconnect(pair.address);
        notifyConnectError(code, ErrorCodes.describeCode(code));
    }

    @Override
    public BLEDpResponseBean getLastDpResponse() {
        return dpHandler.getAllDpResponse();
    }

    @Override
    public int readRssi(final BleRssiListener listener) {
        BluetoothClientManager.getInstance().getClient().readRssi(pair.address, new BleReadRssiResponse() {
            @Override
            public void onResponse(int code, Integer rssi) {
                // A non-zero code is reported as failure.
                onRssi(code, rssi);
            }

            public void onRssi(int code, Integer rssi) {
                if (listener != null) {
                    listener.onResult(code == 0, rssi);
                }
            }
        });
        return 0;
    }

    @Override
    public void startOta(String cloudKey, int version, String upgradeCmd, OnBleUpgradeListener upgradeListener) {
        upgradeListener.onFail("-1", "not support");
    }

    @Override
    public void unbind(final IResultCallback callback) {
        sendRequest(new EncryptedRequest.Builder().setAckSn(0).setCode(FunctionCodes.SENDER_UNBIND).setKey(new byte[]{}).setSessionId(0).setIv(getLoginRandSecretKey()).setSecurityFlag(5).setCallback(new Callback() {
            @Override
            public void onFailure(Exception exception) {
                L.e(TAG, "onError: " + exception.getMessage());
                callback.onError("error", exception.getMessage());
                release();
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "onCommandSuccess() called");
                callback.onSuccess();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                }, 1000);
            }
        }).build());

    }

    @Override
    public void resetFactory(final IResultCallback callback) {
        L.d(TAG, "resetFactory() called with: iControlCallback = [" + callback + "]");
        sendRequest(new EncryptedRequest.Builder().setAckSn(0).setCode(FunctionCodes.SENDER_DEVICE_RESET).setKey(new byte[]{}).setSessionId(0).setIv(getLoginRandSecretKey()).setSecurityFlag(5).setCallback(new Callback() {


            @Override
            public void onFailure(Exception exception) {
                L.e(TAG, "onError: " + exception.getMessage());
                callback.onError("error", exception.getMessage());
                release();
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "onCommandSuccess() called");
                callback.onSuccess();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                }, 1000);
            }
        }).build());
    }

    @Override
    public void sendDps(String devId, String dps, final IResultCallback callback) {
        L.d(TAG, "sendDps() called with: devId = [" + devId + "], dps = [" + dps + "], iControlCallback = [" + callback + "]");
        log("[publish] dps = " + dps);
        DpRequestBuilder.DpRequestBundle dpRequestBundle = DpRequestBuilder.buildDpRequests(2, devId, dps);
        if (dpRequestBundle.dpIds == null
                || dpRequestBundle.dpTypes == null
                || dpRequestBundle.requestPackages == null
                || dpRequestBundle.dpIds.size() == 0) {
            L.e(TAG, "sendDps dpIdList is empty");
            log("[publish]no dps or dps is invalid");
            callback.onError("error", "no dps or dps is invalid");
            return;
        }
        byte[] key = CryptoUtils.buildPacketBatch(dpRequestBundle.dpIds, dpRequestBundle.dpTypes, dpRequestBundle.requestPackages);
        sendRequest(new EncryptedRequest.Builder().setAckSn(0).setCode(FunctionCodes.SENDER_DPS).setKey(key).setSessionId(key.length).setIv(getLoginRandSecretKey()).setSecurityFlag(5).setCallback(new Callback() {
            @Override
            public void onFailure(Exception exception) {
                L.e(TAG, "onError: " + exception.getMessage());
                log("[publish] error " + exception.getMessage());
                callback.onError("error", exception.getMessage());
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "onCommandSuccess() called");
                log("[publish] onCommandSuccess ");
                callback.onSuccess();
            }
        }).build());
    }

    /**
     * Data channels are refused at once through the listener with code -1.
     */
    @Override
    public void addDataChannelListener(DataChannelListener dataChannelListener) {
        dataChannelListener.onFail(-1, "not support");
    }

    /**
     * Builds JSON with the keys ssid, pwd, token and, when present, mac, and appends a trailing
     * zero byte. It is sent with getPackage(2) and security flag 2, not with the login key used by
     * the control frames.
     */
    private void sendConfigInfo() {

        Map<String, Object> map = new HashMap<>();
        map.put("ssid", ssid);
        map.put("pwd", password);
        map.put("token", token);
        if (!TextUtils.isEmpty(mac)) {
            map.put("mac", mac);
        }

        String hint = JSON.toJSONString(map);
        // the payload carries the Wi-Fi password and token, so only the ssid is logged
        log("sendConfigInfoToDevice: ssid = " + ssid);
        byte[] bytes = FrameByteUtils.concat(HexByteUtils.utf8StringToBytes(hint), new byte[]{0});
        sendRequest(new EncryptedRequest.Builder().setAckSn(0).setCode(FunctionCodes.SENDER_WIFI_INFO).setKey(bytes).setSessionId(bytes.length)
                .setIv(getPackage(2))
                .setSecurityFlag(2)
                .setCallback(new Callback() {
                    @Override
                    public void onFailure(Exception exception) {
                        L.e(TAG, "onError: " + exception.getMessage());
                    }

                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                        // Both this send success and the device's SendWiFiInfoRep reply lead to
                        // waitForDeviceStatus; a send failure is only logged, and the pending
                        // timeout is left to end pairing.
                        waitForDeviceStatus();
                    }
                }).build());
    }

    /**
     * Acks the device's config-result frame with the single byte 0, using the same key and flag as
     * sendConfigInfo.
     */
    private void sendConfigResult() {
        byte[] key = new byte[]{0};
        sendRequest(new EncryptedRequest.Builder().setAckSn(0).setCode(FunctionCodes.RECEIVE_CONFIG_RESULT).setKey(key).setSessionId(1)
                .setIv(getPackage(2))
                .setSecurityFlag(2)
                .setCallback(new Callback() {
                    @Override
                    public void onFailure(Exception exception) {
                        L.e(TAG, "onError: " + exception.getMessage());
                    }

                    @Override
                    public void onSuccess() {
                        L.d(TAG, "onCommandSuccess() called");
                    }
                }).build());
    }

    /**
     * Moves to WAITING, which blocks connectDevice and makes onSetupDone relink, then schedules
     * the first token check 4 s later.
     */
    private void waitForDeviceStatus() {
        configStatus = STATUS_WAITING;
        handler.removeMessages(403);
        handler.sendEmptyMessageDelayed(ErrorCodes.WIFI_CONFIG_CHECK_RESULT, QUERY_DELAY_MS);
    }

    /**
     * Tokens of 10 or more characters are cut to characters 2 to 9; for example "AB12345678XY"
     * becomes "12345678". Shorter tokens are sent whole.
     */
    private void queryTokenStatus() {
        String queryToken = token;
        if (queryToken.length() >= 10) {
            queryToken = queryToken.substring(2, 10);
        }
        authRequester.listDevicesByToken(queryToken, new Business.ResultListener<ConfigDevResp>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ConfigDevResp configDevResp, String errorMsg) {
                handleTokenFailure(businessResponse, configDevResp, errorMsg);
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ConfigDevResp configDevResp, String o) {
                handleTokenSuccess(businessResponse, configDevResp, o);
            }

            public void handleTokenFailure(BusinessResponse businessResponse, ConfigDevResp configDevResp, String errorMsg) {
                // Replies that arrive after success or failure are dropped, so a finished run is
                // not reopened or reported twice.
                if (isConfigFinished()) {
                    return;
                }
                BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("token_failure");
                // An EXPIRE error code ends pairing; any other failure retries the check in 2 s.
                if (TextUtils.equals(businessResponse.getErrorCode(), "EXPIRE")) {
                    handler.sendEmptyMessage(ErrorCodes.WIFI_CONFIG_CHECK_RESULT_ERROR);
                } else {
                    handler.sendEmptyMessageDelayed(ErrorCodes.WIFI_CONFIG_CHECK_RESULT, RETRY_DELAY_MS);
                }

            }

            public void handleTokenSuccess(BusinessResponse businessResponse, ConfigDevResp configDevResp, String o) {
                if (isConfigFinished()) {
                    return;
                }
                // Only the first successful device is checked. When it is online its id is looked
                // up in full; when it is offline, or when the list is null or empty, the check
                // repeats in 2 s.
                List<GwDevResp> devResps = configDevResp.getSuccessDevices();
                if (devResps == null) {
                    devResps = new ArrayList<>();
                }
                log("onSuccess: devResps size= " + devResps.size());
                if (devResps.size() > 0) {
                    if (devResps.get(0).isOnline) {
                        log("onSuccess: isOnline = " + true);
                        queryDevice(devResps.get(0).getId());
                    } else {
                        BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("online");
                        handler.sendEmptyMessageDelayed(ErrorCodes.WIFI_CONFIG_CHECK_RESULT, RETRY_DELAY_MS);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(ErrorCodes.WIFI_CONFIG_CHECK_RESULT, RETRY_DELAY_MS);
                }
            }
        });
    }

    private void queryDevice(String devId) {
        // Looks up the bound device and copies its id and name into pair. It keeps the first 6
        // characters of the local key as loginKey, so "abcdefgh" becomes "abcdef", while shorter
        // or null keys are kept as they are. It binds the device to the current home and then
        // posts success; an error retries the token check in 2 s.
        BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("update_device");
        ModuleBusiness.INSTANCE.queryDev(devId, new ITuyaDataCallback<DeviceBean>() {
            @Override
            public void onSuccess(DeviceBean deviceBean) {
                onDeviceQueried(deviceBean);
            }

            public void onDeviceQueried(DeviceBean devResp) {
                if (isConfigFinished()) {
                    return;
                }
                pair.devId = devResp.devId;
                pair.devName = devResp.name;
                String key = devResp.localKey;
                if (key != null && key.length() >= 6) {
                    key = key.substring(0, 6);
                }

                pair.loginKey = key;
                DeviceHomeStore.bindToHome(TuyaBleManager.INSTANCE.getHomeId(), pair.devId);
                handler.sendEmptyMessage(ErrorCodes.WIFI_CONFIG_CHECK_RESULT_SUCCESS);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (isConfigFinished()) {
                    return;
                }
                BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("update_device_failure");
                handler.sendEmptyMessageDelayed(ErrorCodes.WIFI_CONFIG_CHECK_RESULT, RETRY_DELAY_MS);
            }
        });
    }


    private boolean isConfigFinished() {
        // True once the run has ended either way; WAITING, CONFIGURED and CONNECTING all count as
        // unfinished.
        return configStatus == STATUS_CONFIG_SUCCESS || configStatus == STATUS_FAILED;
    }

    private void queryDeviceStatus() {
        // Asks an already-configured device for its status with an empty frame; the device's reply
        // is only logged in onRetReceived.
        sendRequest(new EncryptedRequest.Builder().setAckSn(0).setCode(FunctionCodes.SENDER_DEVICE_STATUS).setKey(new byte[]{}).setSessionId(0).setIv(getLoginRandSecretKey()).setSecurityFlag(5).setCallback(new Callback() {


            @Override
            public void onFailure(Exception exception) {
                L.e(TAG, "onError: " + exception.getMessage());
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "onCommandSuccess() called");
            }
        }).build());
    }

    private void sendDpReportAck(int code, int sn, boolean success) {
        // Acks with the report's own code and echoes its sn as the ack sn; the one-byte payload is
        // 0 for success and 1 for failure.
        byte[] key = new byte[]{(byte) (success ? 0 : 1)};
        sendRequest(new EncryptedRequest.Builder().setAckSn(sn).setCode(code).setKey(key).setSessionId(1).setIv(getLoginRandSecretKey()).setSecurityFlag(5).setCallback(new Callback() {
            @Override
            public void onFailure(Exception exception) {
                L.e(TAG, "onError: " + exception.getMessage());
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "onCommandSuccess() called");
            }
        }).build());
    }

    private void queryServerTime(final int sn, final int code) {
        // The server time in seconds is turned into milliseconds, so 5 s gives 5000 ms. A failure
        // is only logged, and the device gets no reply.
        authRequester.getServerTime(new Business.ResultListener<Long>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Long aLong, String s) {
                handleTimeFailure(businessResponse, aLong, s);
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Long aLong, String s) {
                handleTimeSuccess(businessResponse, aLong, s);
            }

            public void handleTimeFailure(BusinessResponse businessResponse, Long aLong, String s) {
                L.e(TAG, "getTime onFailure code = " + businessResponse.getErrorCode() + ", msg = " + businessResponse.getErrorMsg());
                log("getTime onFailure code = " + businessResponse.getErrorCode() + ", msg = " + businessResponse.getErrorMsg());
            }

            public void handleTimeSuccess(BusinessResponse businessResponse, Long aLong, String s) {
                L.d(TAG, "onSuccess() called with: businessResponse = [" + businessResponse + "], aLong = [" + aLong + "], s = [" + s + "]");
                log("update Time = " + aLong);
                if (code == FunctionCodes.RECEIVE_TIME1_REQ) {
                    sendTimeSync(aLong * 1000, sn);
                } else if (code == FunctionCodes.RECEIVE_TIME2_REQ) {
                    sendTimeSyncV2(aLong * 1000, sn);
                }
            }
        });
    }

    private void sendTimeSync(long time, int sn) {
        // Left-pads the millisecond value to 13 digits, so 5000 becomes "0000000005000", and
        // longer values pass unchanged. The UTF-8 digits are followed by the big-endian bytes of
        // the zone offset value, and the device's sn is echoed.
        String times = time + "";
        StringBuilder sb = new StringBuilder(times);
        for (int i = times.length(); i < 13; i++) {
            sb.insert(0, "0");
        }
        byte[] utfTime = ByteStringUtils.utf8ToBytes(sb.toString());
        byte[] zone = ByteOrderUtils.intToBytes2BE(TimeZoneUtils.getTimeZoneOffsetPercent());
        log("update Time = " + sb.toString() + ",zone=  " + TimeZoneUtils.getTimeZoneOffsetPercent());
        byte[] key = FrameByteUtils.concat(utfTime, zone);
        sendRequest(new EncryptedRequest.Builder().setAckSn(sn).setCode(FunctionCodes.RECEIVE_TIME1_REQ).setKey(key).setSessionId(key.length).setIv(getLoginRandSecretKey()).setSecurityFlag(5).setCallback(new Callback() {
            @Override
            public void onFailure(Exception exception) {
                L.e(TAG, "onError: " + exception.getMessage());
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "onCommandSuccess() called");
            }
        }).build());
    }

    private void sendTimeSyncV2(long time, int sn) {
        // The calendar is in the default zone, so subtracting that zone's offset makes the fields
        // read UTC wall time; at +8 h, a local 10:00 is sent as 02:00. The fields are sent as
        // seven single bytes, with the year minus 2000 and the month 1-based, followed by the zone
        // offset bytes.
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(time);
        int zoneOffset = TimeZone.getDefault().getOffset(time);
        end.add(Calendar.MILLISECOND, -zoneOffset);
        byte year = (byte) (end.get(Calendar.YEAR) - 2000);
        byte month = (byte) (end.get(Calendar.MONTH) + 1);
        byte day = (byte) (end.get(Calendar.DAY_OF_MONTH));
        byte hour = (byte) (end.get(Calendar.HOUR_OF_DAY));
        byte minute = (byte) (end.get(Calendar.MINUTE));
        byte second = (byte) (end.get(Calendar.SECOND));
        byte week = (byte) (end.get(Calendar.DAY_OF_WEEK) - 1); //0 is sunday
        log("update2 Time " +
                " year = " + year +
                ",month = " + month +
                ",day = " + day +
                ",hour = " + hour +
                ",min = " + minute +
                ",sec = " + second +
                ",week= " + week +
                ", zone = " + TimeZoneUtils.getTimeZoneOffsetPercent());
        byte[] key = FrameByteUtils.concat(new byte[]{year, month, day, hour, minute, second, week}, ByteOrderUtils.intToBytes2BE(TimeZoneUtils.getTimeZoneOffsetPercent()));
        sendRequest(new EncryptedRequest.Builder().setAckSn(sn).setCode(FunctionCodes.RECEIVE_TIME2_REQ).setKey(key).setSessionId(key.length).setIv(getLoginRandSecretKey()).setSecurityFlag(5).setCallback(new Callback() {
            @Override
            public void onFailure(Exception exception) {
                L.e(TAG, "onError: " + exception.getMessage());
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "onCommandSuccess() called");
            }
        }).build());

    }

    private void notifyDpReport(String dpReport) {
        // Each listener gets the same string from a snapshot of the list; an empty report is only
        // logged.
        if (!TextUtils.isEmpty(dpReport)) {
            synchronized (dpListeners) {
                List<BleNotifyListener> list = new ArrayList<>(dpListeners);
                for (BleNotifyListener listener : list) {
                    listener.onDpStatus(dpReport);
                }
            }
        } else {
            L.e(TAG, "notifyDpStatusReport parse fault or listener is null." + dpReport);
        }
    }

}
