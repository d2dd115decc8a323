/*
 * Runs a Bluetooth LE Wi-Fi provisioning session: bindDevice records the target, and connectDevice
 * checks the Wi-Fi parameters and starts the session. The device is connected, its service is
 * checked and notifications are enabled. A 0xE0 frame then exchanges key material, from which a
 * 16-byte session key is derived, and a 0xE1 frame carries the encrypted ssid, password and token
 * as JSON. After the device acknowledges, the link is dropped and a cloud lookup by token is
 * polled until the device is online; the device is then fetched, bound to the home and reported.
 * The atomic status and the main-thread handler, whose queue holds the timeout and every delayed
 * step, are shared by all stages.
 */
package com.tuya.smart.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tuya.sdk.ble.core.analysis.BleWifiStatHelper;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.sdk.ble.core.connect.bean.PairBean;
import com.tuya.sdk.ble.core.open.TuyaBleManager;
import com.tuya.sdk.blelib.connect.options.BleConnectOptions;
import com.tuya.sdk.blelib.connect.response.BleConnectResponse;
import com.tuya.sdk.blelib.connect.response.BleNotifyResponse;
import com.tuya.sdk.blelib.connect.response.BleReadRssiResponse;
import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.sdk.blelib.model.BleGattCharacter;
import com.tuya.sdk.blelib.model.BleGattProfile;
import com.tuya.sdk.blelib.model.BleGattService;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.interior.config.bean.ConfigDevResp;
import com.tuya.smart.interior.device.bean.GwDevResp;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class WifiV1Controller implements DpHandler {

    private static final String TAG = "tyble_WifiV1Controller";

    // sent to the device in the pair command and XOR-ed with the key it returns
    private static byte[] XOR_KEY = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06};

    // empty key used for the initial key exchange
    private static byte[] EMPTY_IV = new byte[]{};

    /**
     * Values of status; the cloud callbacks stop as soon as status is back to STATUS_IDLE.
     */
    private static final int STATUS_IDLE = 0;
    private static final int CONFIG_ING_STATUS = 1;

    /**
     * Used both as the wait before the pair command and as the gap between cloud polls.
     */
    private static final long RETRY_DELAY_MS = 2000;
    /**
     * Wait between dropping the link and the first cloud poll.
     */
    private static final long DISCONNECT_DELAY_MS = 4000;
    /**
     * Whole-session limit: startConfig posts a timeout that fails the session after 80 s unless a
     * success or an error clears the handler first.
     */
    private static final long CONFIG_TIMEOUT_MS = 80000;

    /**
     * Copied from pairInfo.params by connectDevice and sent in the 0xE1 JSON; token also keys the
     * cloud poll.
     */
    private String ssid = "";
    private String password = "";
    private String token = "";

    /**
     * Set to CONFIG_ING_STATUS by startConfig and back to STATUS_IDLE only by notifyError and
     * notifySuccess; connectDevice refuses to start a second session while it is set.
     */
    private AtomicInteger status = new AtomicInteger(STATUS_IDLE);

    /**
     * Every delayed step runs on the main thread through this handler, so
     * removeCallbacksAndMessages(null) in notifyError and notifySuccess cancels the timeout,
     * pending frames and polls at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write list, so callbacks can iterate while other threads add listeners.
     */
    private final List<ConfigStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Service and characteristic UUIDs that startConfig requires on the device and that every
     * write and notify uses.
     */
    private UUID serviceUuid = UUID.fromString("");
    private UUID writeCharUuid = UUID.fromString("");
    private UUID notifyCharUuid = UUID.fromString("");

    /**
     * Derived when the device answers the 0xE0 frame and null until then; used to encrypt the 0xE1
     * config and decrypt its reply.
     */
    private byte[] sessionKey;
    /**
     * Bytes still expected for the frame being reassembled in onNotify, counting the trailing
     * checksum byte.
     */
    private int remainingBytes = 0;
    /**
     * Notification packets of the frame being reassembled, in arrival order.
     */
    private List<byte[]> receiveBuffer = new ArrayList<>();
    /**
     * Queue of 20-byte pieces of an outgoing frame; each successful write takes the next one off
     * the front.
     */
    private List<byte[]> datas;

    /**
     * A single shared runnable, so a poll can be posted repeatedly and is removed along with
     * everything else on the handler.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            checkResult();
        }
    };

    private DeviceApiBusiness tokenChecker = new DeviceApiBusiness();

    /**
     * Target device and parameters from bindDevice; devId and devName are overwritten once the
     * cloud query succeeds.
     */
    private PairBean pairInfo = new PairBean();

    /**
     * Reads ssid, password and token from the bound params map; ssid and token are required, while
     * a null password becomes an empty string. A missing address fails the session, and a call
     * while a session is already running is only logged, without notifying listeners.
     */
    @Override
    public void connectDevice() {
        L.d(TAG, "connectDevice() called " + this + ",address = " + pairInfo.address);
        String ssid = "";
        String password = "";
        String token = "";
        String mac = "";
        // Without params every value stays empty, so the check below fails with "param error".
        if (pairInfo.params != null){
            ssid = (String) pairInfo.params.get("ssid");
            password = (String) pairInfo.params.get("password");
            token = (String) pairInfo.params.get("token");
            mac = (String) pairInfo.params.get("mac");
        }
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(token)) {
            notifyError("param error");
            return;
        }

        password = password == null ? "" : password;

        this.token = token;
        this.ssid = ssid;
        this.password = password;

        if (TextUtils.isEmpty(pairInfo.address)) {
            L.e(TAG, "checkAddress: address is null,");
            notifyError("address is null");
        } else if (status.get() == CONFIG_ING_STATUS) {
            L.e(TAG, "connectDevice: already for STATUS_CONFIG_ING");
        } else {
            startConfig();
        }
    }

    /**
     * Only stores the target; nothing connects until connectDevice. isPaired is true exactly when
     * a non-empty devId is passed.
     */
    @Override
    public void bindDevice(boolean shouldAutoConnect, String address, int deviceType, String logonKey,
                            String devId, String verifyCode, String productID, String deviceName, Map<String, Object> params) {
        pairInfo.address = address;
        pairInfo.deviceType = deviceType;
        pairInfo.loginKey = logonKey;
        pairInfo.devId = devId;
        pairInfo.isPaired = !TextUtils.isEmpty(pairInfo.devId);
        pairInfo.uuid = verifyCode;
        pairInfo.productId = productID;
        pairInfo.devName = deviceName;
        pairInfo.params = params;
    }

    /**
     * Marks the session running, opens the statistics record and arms the 80 s timeout. It then
     * connects with 3 connect retries at 10 s each and 3 service discovery retries at 3 s each.
     * The connection counts only if the service holds both the write and the notify
     * characteristic, and then enableNotify continues the flow.
     */
    private void startConfig() {
        status.set(CONFIG_ING_STATUS);
        BleWifiStatHelper.INSTANCE.startBleWifiConfigRecord(token, false);
        BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("token");
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(10000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(3000)
                .build();

        // 1.connect,service discovery
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyError("time out");
            }
        }, CONFIG_TIMEOUT_MS);
        BluetoothClientManager.getInstance().getClient().connect(pairInfo.address, options,
                new BleConnectResponse() {
                    @Override
                    public void onResponse(int code, BleGattProfile data) {
                        if (code == 0) {
                            BleGattService service = data.getService(serviceUuid);
                            if (service == null) {
                                notifyError("pro file is null");
                                return;
                            }

                            List<BleGattCharacter> characters = service.getCharacters();
                            boolean writeCharaFound = false;
                            boolean notifyCharaFound = false;
                            // Because of the else-if, a characteristic matching both UUIDs counts
                            // only as the write one.
                            for (BleGattCharacter item : characters) {
                                if (item.getUuid().equals(writeCharUuid)) {
                                    writeCharaFound = true;
                                } else if (item.getUuid().equals(notifyCharUuid)) {
                                    notifyCharaFound = true;
                                }
                            }

                            if (!writeCharaFound || !notifyCharaFound) {
                                notifyError("character error");
                                return;
                            }

                            enableNotify();
                        } else {
                            notifyError("connect error");
                        }
                    }
                });
    }

    /**
     * Sends the pair command after a short delay.
     */
    private void schedulePairCommand() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendPairCommand();
            }
        }, RETRY_DELAY_MS);
    }

    /**
     * XORs src with dest position by position into a fixed 6-byte result; src must be no longer
     * than 6 bytes or than dest, and missing positions stay zero. Example: src {0x11, 0x22} with
     * dest {0x01, 0x02, ...} gives {0x10, 0x20, 0, 0, 0, 0}.
     */
    private byte[] xorBytes(byte[] src, byte[] dest) {
        byte[] result = new byte[6];
        for (int i = 0; i < src.length; i++) {
            result[i] = (byte) (src[i] ^ dest[i]);
        }
        return result;
    }

    /**
     * Ends the session as failed. Status goes idle first so in-flight cloud callbacks stop, then
     * the link is dropped, all handler work is cancelled, the record is closed and each listener
     * gets code "-1" with the message. Used for timeouts, cancellation and every protocol or
     * transport error.
     */
    private void notifyError(String msg) {
        L.e(TAG, "notifyError: msg = " + msg);
        status.set(STATUS_IDLE);
        BluetoothClientManager.getInstance().getClient().disconnect(pairInfo.address);
        handler.removeCallbacksAndMessages(null);
        BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("error,msg = [" + msg + "]");
        BleWifiStatHelper.INSTANCE.endBleWifiConfigRecord(false);
        synchronized(listeners) {
            // Listeners are notified from a snapshot, so changes to the list during the loop do
            // not affect this round.
            List<ConfigStateListener> configStateListeners = new ArrayList<>(listeners);
            for (ConfigStateListener stateListener: configStateListeners) {
                stateListener.onConfigError(pairInfo.devId, pairInfo.uuid, pairInfo.devName, String.valueOf(-1), msg,null);
            }
            configStateListeners.clear();
        }
    }

    @Override
    public void cancelConfig() {
        notifyError("cancel config");
    }

    /**
     * Ends the session as succeeded; unlike notifyError it does not disconnect, since
     * disconnectThenCheck has already dropped the link on the way here.
     */
    private void notifySuccess(DeviceBean device) {
        status.set(STATUS_IDLE);
        handler.removeCallbacksAndMessages(null);
        BleWifiStatHelper.INSTANCE.endBleWifiConfigRecord(true);
        synchronized(listeners) {
            List<ConfigStateListener> configStateListeners = new ArrayList<>(listeners);
            for (ConfigStateListener stateListener: configStateListeners) {
                stateListener.onConfigSuccess(pairInfo.uuid, device);
            }
            configStateListeners.clear();
        }
    }

    // 2.Reception information start,now open notify.
    private void enableNotify() {
        // Notifications are reassembled into frames here. A packet longer than 5 bytes with type
        // 0xE0 or 0xE1 at index 3 starts a frame whose payload length is the big-endian value at
        // indexes 4-5. One byte is added for the checksum, and the payload bytes already in this
        // packet are subtracted. Any other packet is appended only while bytes are still expected,
        // so stray packets are dropped.
        BluetoothClientManager.getInstance().getClient().notify(
                pairInfo.address, serviceUuid, notifyCharUuid, new BleNotifyResponse() {
                    @Override
                    public void onNotify(UUID service, UUID character, byte[] value) {
                        L.d(TAG, "onNotify() called with: value = [" + HexFormatter.toHexDashedString(value)
                                + "]");
                        if (value.length > 5) {
                            int type = value[3] & 0xff;
                            if (type == 0xE0) {
                                // Example: length bytes 0x00 0x20 give 32, plus 1 is 33; if
                                // copyWithLength returns the 14 bytes after offset 6 of a 20-byte
                                // packet, 19 bytes remain for later packets.
                                remainingBytes = (value[4] & 0xff) << 8 | (value[5] & 0xff);
                                remainingBytes += 1;
                                remainingBytes -= HexByteUtils.copyWithLength(value, 6, remainingBytes).length;
                                // A new header discards any half-built frame.
                                receiveBuffer.clear();
                                receiveBuffer.add(value);
                            } else if (type == 0xE1) {
                                remainingBytes = (value[4] & 0xff) << 8 | (value[5] & 0xff);
                                remainingBytes += 1;
                                remainingBytes -= HexByteUtils.copyWithLength(value, 6, remainingBytes).length;
                                receiveBuffer.clear();
                                receiveBuffer.add(value);
                            } else {
                                if (remainingBytes > 0) {
                                    receiveBuffer.add(value);
                                    remainingBytes -= value.length;
                                }
                            }
                        } else {
                            if (remainingBytes > 0) {
                                receiveBuffer.add(value);
                                remainingBytes -= value.length;
                            }
                        }

                        // Once the expected count reaches zero or below, the packets are joined
                        // and parsed, and resetting the count to zero ignores any overshoot.
                        if (remainingBytes <= 0 && receiveBuffer.size() > 0) {
                            byte[] data = HexByteUtils.concatAll(receiveBuffer);
                            receiveBuffer.clear();
                            parseNotify(data);
                            remainingBytes = 0;
                        }
                    }

                    @Override
                    public void onResponse(int code) {
                        // The pair command is sent only after notifications are enabled, so the
                        // device's reply has a subscriber; it goes out RETRY_DELAY_MS later.
                        if (code == 0) {
                            schedulePairCommand();
                        } else {
                            notifyError(" notify error");
                        }
                    }
                });
    }

    /**
     * Handles one complete frame. For 0xE0, the payload is decrypted with EMPTY_IV as key and
     * XOR-ed with XOR_KEY, and the result joined with EMPTY_IV is digested into sessionKey; the
     * config frame follows 1 s later. For 0xE1, the reply is decrypted with sessionKey, and a
     * single zero byte means the device accepted the config, while anything else fails. Other
     * types are ignored.
     */
    private void parseNotify(byte[] value) {
        if (value.length < 5) {
            return;
        }

        int type = value[3] & 0xff;
        int lengthPayload = (value[4] & 0xff) << 8 | (value[5] & 0xff);

        if (type == 0xE0) {
            byte[] payload = HexByteUtils.copyWithLength(value, 6, lengthPayload);
            byte[] sessionKey = AesUtils.decrypt(payload, EMPTY_IV);
            byte[] sessionKeyUnXOR = xorBytes(sessionKey, XOR_KEY);
            // The digest is written into this 16-byte array, which then serves as the AES key for
            // the 0xE1 exchange.
            this.sessionKey = new byte[16];
            DigestUtils.digest(HexByteUtils.concatBytes(sessionKeyUnXOR, EMPTY_IV), this.sessionKey);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendConfigInfo();
                }
            }, 1000);
        } else if (type == 0xE1) {
            byte[] payload = HexByteUtils.copyWithLength(value, 6, lengthPayload);
            byte[] data = AesUtils.decrypt(payload, sessionKey);
            L.e(TAG, "parase 0xE1 onNotify: data = " + HexByteUtils.bytesToSpacedHex(data));
            if (Arrays.equals(data, new byte[]{0})) {
                disconnectThenCheck();
            } else {
                notifyError("parse not right");
            }
        }
    }

    /**
     * disconnect and check result after a moment
     */
    private void disconnectThenCheck() {
        BluetoothClientManager.getInstance().getClient().disconnect(pairInfo.address);
        handler.postDelayed(retryRunnable, DISCONNECT_DELAY_MS);
    }

    /**
     * Builds the 0xE0 frame: id 0x00, command 0xE0, the 2-byte big-endian length of the encrypted
     * XOR_KEY, the encrypted key, then a one-byte checksum. The empty first element adds no bytes.
     */
    private void sendPairCommand() {
        byte[] id = new byte[]{0x00};
        byte[] mainCmd = new byte[]{(byte) 0xE0};
        List<byte[]> frameList = new ArrayList<>();
        frameList.add(new byte[]{});
        frameList.add(id);
        frameList.add(mainCmd);
        byte[] encryptedXORKey = AesUtils.encrypt(XOR_KEY, EMPTY_IV);
        byte[] lengthPayload = HexByteUtils.intToBytes2BE(encryptedXORKey.length);
        frameList.add(lengthPayload);
        frameList.add(encryptedXORKey);
        byte[] data = HexByteUtils.concatAll(frameList);

        // The checksum is the sum of all unsigned frame bytes modulo 256; for example, a total of
        // 300 gives 300 % 256 = 44, or 0x2C.
        int checksumSum = 0;
        for (byte b: data) {
            int uint8 = b & 0xff;
            checksumSum += uint8;
        }
        byte checksum = (byte) (checksumSum % 256);
        data = HexByteUtils.concatBytes(data, new byte[]{checksum});
        L.d(TAG, "config: cmd = " + HexByteUtils.bytesToSpacedHex(data));
        sendData(data);
    }

    /**
     * Builds the 0xE1 frame like sendPairCommand, but its payload is the JSON object with keys
     * ssid, passwd and token, UTF-8 encoded and encrypted with sessionKey. It runs only after the
     * 0xE0 reply has set that key.
     */
    private void sendConfigInfo() {
        byte[] id = new byte[]{0x00};
        byte[] mainCmd = new byte[]{(byte) 0xE1};
        List<byte[]> frameList = new ArrayList<>();
        frameList.add(new byte[]{});
        frameList.add(id);
        frameList.add(mainCmd);

        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("ssid", ssid);
        objectMap.put("passwd", password);
        objectMap.put("token", token);
        JSONObject jsonObject = new JSONObject(objectMap);
        String config = jsonObject.toString();
        L.e(TAG, "config info, ssid = " + ssid);

        byte[] config_bytes = HexByteUtils.utf8StringToBytes(config);
        byte[] encryptedConfig = AesUtils.encrypt(config_bytes, sessionKey);
        byte[] configLength = HexByteUtils.intToBytes2BE(encryptedConfig.length);
        frameList.add(configLength);
        frameList.add(encryptedConfig);
        byte[] data = HexByteUtils.concatAll(frameList);

        int checksumSum = 0;
        for (byte b: data) {
            int uint8 = b & 0xff;
            checksumSum += uint8;
        }
        byte checksum = (byte) (checksumSum % 256);
        data = HexByteUtils.concatBytes(data, new byte[]{checksum});
        sendData(data);
    }

    /**
     * Frames over 20 bytes are split into 20-byte pieces and written one at a time, each after the
     * previous write succeeds, so a 45-byte frame becomes three writes. Shorter frames go out in
     * one write.
     */
    private void sendData(byte[] data) {
        if (data.length > 20) {
            byte[][] splits = HexByteUtils.splitIntoChunks(data, 20);
            datas = new ArrayList<>(Arrays.asList(splits));
            sendNextChunk();
        } else {
            writeChunk(data);
        }
    }

    /**
     * Takes pieces from the front so their order is kept; it returns quietly when the queue is
     * null or empty, which ends a sequence.
     */
    private void sendNextChunk() {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        byte[] chunk = datas.remove(0);
        writeChunk(chunk);
    }

    /**
     * A failed write fails the whole session and logs the hex of the piece; a successful one moves
     * on to the next queued piece.
     */
    private void writeChunk(final byte[] chunk) {
        L.d(TAG, "sendPeData: write = " + HexFormatter.toHexDashedString(chunk));
        BluetoothClientManager.getInstance().getClient().write(pairInfo.address, serviceUuid, writeCharUuid,
                chunk, new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        L.d(TAG, "onResponse: code = " + code);
                        if (code == 0) {
                            sendNextChunk();
                        } else {
                            notifyError("send per data Error " + HexByteUtils.bytesToSpacedHex(chunk));
                        }
                    }
                });
    }

    /**
     * Polls the cloud for devices activated with this session's token. For tokens of 10 characters
     * or more, only characters 2 to 9 are sent, so "ABCDEFGHIJKL" becomes "CDEFGHIJ"; shorter
     * tokens are sent whole. An EXPIRE error fails the session, an online first device is fetched
     * by queryDevice, and every other outcome repeats the poll after RETRY_DELAY_MS until success,
     * an error or the session timeout.
     */
    private void checkResult() {
        L.i(TAG, "checkResult: ");
        String thisToken = token;
        if (thisToken.length() >= 10) {
            thisToken = thisToken.substring(2,10);
        }
        tokenChecker.listDevicesByToken(thisToken, new Business.ResultListener<ConfigDevResp>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ConfigDevResp
                    configDevResp, String s) {
                onTokenFailure(businessResponse, configDevResp, s);
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ConfigDevResp
                    configDevResp, String s) {
                onTokenSuccess(businessResponse, configDevResp, s);
            }

            public void onTokenFailure(BusinessResponse businessResponse, ConfigDevResp
                    configDevResp, String s) {
                // Replies that arrive after the session has ended are ignored, so a timeout or
                // cancel cannot be followed by a retry or a second report.
                if (isIdle()) {
                    return;
                }

                BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("token_failure");
                if (TextUtils.equals(businessResponse.getErrorCode(), "EXPIRE")) {
                    notifyError("token check error msg = "
                            + businessResponse.getErrorMsg() + ", code = "
                            + businessResponse.getErrorCode());
                } else {
                    handler.postDelayed(retryRunnable, RETRY_DELAY_MS);
                }
            }

            public void onTokenSuccess(BusinessResponse businessResponse, ConfigDevResp
                    configDevResp, String s) {
                if (isIdle()) {
                    return;
                }

                ArrayList<GwDevResp> successDevices = configDevResp.getSuccessDevices();
                // A null list is treated as empty, which leads to another poll.
                if (successDevices == null) {
                    successDevices = new ArrayList<>();
                }
                L.i(TAG, "onCheckResult  size = " + successDevices.size());

                if (successDevices.size() > 0) {
                    // Only the first returned device is considered.
                    boolean isOnline = successDevices.get(0).isOnline;
                    if (isOnline) {
                        queryDevice(successDevices.get(0).getId());
                        return;
                    }
                    BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("online");
                }

                handler.postDelayed(retryRunnable, RETRY_DELAY_MS);
            }
        });
    }

    private boolean isIdle() {
        return status.get() == STATUS_IDLE;
    }

    /**
     * Fetches the full device record. On success it updates pairInfo, binds the device to the
     * current home and reports success; on error it returns to polling after RETRY_DELAY_MS.
     */
    private void queryDevice(String id) {
        BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("update_device");
        ModuleBusiness.INSTANCE.queryDev(id, new ITuyaDataCallback<DeviceBean>() {
            @Override
            public void onSuccess(DeviceBean deviceBean) {
                onDeviceQueried(deviceBean);
            }

            public void onDeviceQueried(DeviceBean deviceBean) {
                if (isIdle()) {
                    return;
                }

                pairInfo.devId = deviceBean.getDevId();
                pairInfo.devName = deviceBean.getName();

                long homeId = TuyaBleManager.INSTANCE.getHomeId();
                DeviceHomeStore.bindToHome(homeId, pairInfo.devId);
                notifySuccess(deviceBean);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (isIdle()) {
                    return;
                }
                BleWifiStatHelper.INSTANCE.traceBleWifiConfigRecord("update_device_failure");
                handler.postDelayed(retryRunnable, RETRY_DELAY_MS);
            }
        });
    }

    /**
     * True from startConfig until notifyError or notifySuccess.
     */
    @Override
    public boolean isConfiguring() {
        return status.get() == CONFIG_ING_STATUS;
    }

    @Override
    public void addConnectListener(ConfigStateListener listener) {
        // Null and duplicate listeners are skipped, and nothing in this class removes one, so each
        // listener stays for all later sessions.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    @Override
    public String getDevId() {
        return pairInfo.devId;
    }

    @Override
    public int getDeviceType() {
        return pairInfo.deviceType;
    }

    /**
     * Reports failure immediately; this controller offers no data channel.
     */
    @Override
    public void addDataChannelListener(DataChannelListener listener) {
        listener.onFail(-1, "not support");
    }

    @Override
    public void addDpListener(BleNotifyListener bleNotifyListener) {
        // no-op
    }

    @Override
    public void removeDpListener(BleNotifyListener bleNotifyListener) {
        // no-op
    }

    /**
     * Fails at once without touching the connection.
     */
    @Override
    public void startOta(String urls, int type, String data, OnBleUpgradeListener listener) {
        listener.onFail("error", "not support");
    }

    /**
     * Delegates to resetFactory, so it fails with the same "not support" error.
     */
    @Override
    public void unbind(IResultCallback callback) {
        resetFactory(callback);
    }

    @Override
    public void resetFactory(IResultCallback callback) {
        callback.onError("error", "not support");
    }

    @Override
    public void sendDps(String dps, String data, IResultCallback callback) {
        callback.onError("error", "not support");
    }

    /**
     * Returns a fresh empty bean on each call; no responses are recorded.
     */
    @Override
    public BLEDpResponseBean getLastDpResponse() {
        return new BLEDpResponseBean();
    }

    /**
     * The result arrives asynchronously through the listener, with success meaning code 0; the
     * returned 0 does not reflect the reading.
     */
    @Override
    public int readRssi(final BleRssiListener rssiListener) {
        BluetoothClientManager.getInstance().getClient().readRssi(pairInfo.address, new BleReadRssiResponse() {
            @Override
            public void onResponse(int code, Integer data) {
                onRssiResult(code, data);
            }

            public void onRssiResult(int code, Integer data) {
                if (rssiListener != null) {
                    rssiListener.onResult(code == 0, data);
                }
            }
        });
        return 0;
    }

    @Override
    public void clearSession() {
        // no-op
    }

    @Override
    public void clearState() {
        // no-op
    }

    /**
     * Always true, whatever the session state.
     */
    @Override
    public boolean isConfigSuccess() {
        return true;
    }
}
