/*
 * Runs a BLE GATT handshake that connects to a device, enables notifications and performs a keyed
 * login or pairing exchange, then reports one outcome to the registered callbacks. configure must
 * run first to set the address and register the status listener. connectDevicePhy then starts
 * connectGatt, and every later step is posted to the main-looper handler and dispatched in
 * handleMessage. Notified bytes pass through packetParser to dealWithResponse, which stores device
 * info in pair and either moves on to the pair command or ends in success or failure. Outgoing
 * requests go through sendRequest into commandQueue, and subclasses receive any other replies in
 * onRetReceived.
 */
package com.tuya.smart.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tuya.sdk.ble.core.connect.bean.AuthKeyBean;
import com.tuya.sdk.ble.core.connect.bean.PairBean;
import com.tuya.sdk.ble.core.packet.bean.DeviceInfoRep;
import com.tuya.sdk.ble.core.packet.bean.PairRep;
import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.sdk.ble.core.sender.XRequest;
import com.tuya.sdk.blelib.connect.listener.BleConnectStatusListener;
import com.tuya.sdk.blelib.connect.options.BleConnectOptions;
import com.tuya.sdk.blelib.connect.response.BleConnectResponse;
import com.tuya.sdk.blelib.connect.response.BleNotifyResponse;
import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.sdk.blelib.model.BleGattCharacter;
import com.tuya.sdk.blelib.model.BleGattProfile;
import com.tuya.sdk.blelib.model.BleGattService;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Basic BLE gatt connect to config network for wifi v2
 */
public abstract class V2WifiBaseConnect implements Handler.Callback, PackageProvider, StateChecker {

    private static final String logTag = "tyble_V2WIFIBaseConnect";

    /**
     * Lifecycle held in status: IDLE until connectGatt sets CONFIGURING, then CONNECTED on
     * success, or DISCONNECTED on an error or after a drop.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_CONFIGURING = 1;
    private static final int STATUS_CONNECTED = 2;
    private static final int STATUS_DISCONNECTED = 3;

    // connection state reported by the BLE client listener
    private static final int BLE_STATUS_DISCONNECTED = 32;

    /**
     * Result code from the BLE client that means success; it is checked for the notify-enable
     * result and for both write responses.
     */
    private static final int REQUEST_SUCCESS = 0;

    /**
     * Ret.code values that dealWithResponse handles itself; any other code goes to onRetReceived.
     * FUN_SENDER_PAIR is also the request code that sendPairCommand sends.
     */
    private static final int FUN_REVICE_DEVICE_INFO_OK = 0;
    private static final int FUN_SENDER_PAIR = 1;

    /**
     * Handler message codes. handleMessage logs each one with ErrorCodes.describeCode, and
     * onConnectError passes that description to the callbacks as the failure message.
     */
    private static final int CONNECT_ERROR = 101;
    private static final int CONNECT_GET_TUYA_AUTH_KEY = 102;
    private static final int LOGIN_REQUEST = 106;
    private static final int BIND_FAIL = 107;
    private static final int BIND_SUCCESS = 108;
    /**
     * Sent when the cloud auth-key request fails; handleMessage ends the connect with it as an
     * error.
     */
    private static final int CONNECT_TUYA_AUTH_KEY_FAIL = 110;
    private static final int CONNECT_TIMEOUT = 113;
    /**
     * CONNECT_INPUT_ERROR and CONNECT_CONNECT_GATT_FAIL share the value 200, so handleMessage
     * cannot tell them apart and both end in onConnectError.
     */
    private static final int CONNECT_INPUT_ERROR = 200;
    private static final int CONNECT_CONNECT_GATT_FAIL = 200;
    private static final int CONNECT_SERVICE_DATA_ERROR = 201;
    private static final int CONNECT_DISCOVER_SERVICE = 202;
    private static final int CONNECT_ENABLE_NOTIFY_FAIL = 203;
    private static final int CONNECT_GATT_ON = 204;

    /**
     * Copy-on-write so callbacks can be added from connectDevicePhy while a notify pass iterates.
     * Every callback is cleared after one success or failure, so each registration hears exactly
     * one outcome.
     */
    private final List<ConnectCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Messages run on the main looper, so every step that handleMessage dispatches runs on the
     * main thread, whichever thread the BLE or network callback arrived on.
     */
    protected SafeHandler handler = new SafeHandler(Looper.getMainLooper(), this);

    /**
     * Holds the configured device fields and the values learned during the handshake; the key
     * getters and sendPairCommand read from it.
     */
    PairBean pair;

    /**
     * Read by the connect status listener and set by connectGatt, notifyConnectSuccess and
     * notifyConnectError.
     */
    private AtomicInteger status = new AtomicInteger(STATUS_IDLE);
    /**
     * True only between connectGatt and its connect response; while it is true, the status
     * listener ignores a disconnect reported during CONFIGURING.
     */
    private boolean connecting = false;

    /**
     * Field initializers run before this body, so commandQueue and handler already exist when the
     * queue is started.
     */
    V2WifiBaseConnect() {
        commandQueue.start();
        pair = new PairBean();
        packetParser = new DelegatingPackageSource(this);
    }

    /**
     * Set basic info
     */
    public void configure(String address, int deviceType, String loginKey, String devId, String uuid, String productId, String devName, Map<String, Object> params) {
        pair.address = address;
        pair.deviceType = deviceType;
        pair.loginKey = loginKey;
        pair.devId = devId;
        // A non-empty devId marks the device as already paired, and an empty or null devId marks
        // it unpaired.
        pair.isPaired = !TextUtils.isEmpty(pair.devId);
        pair.uuid = uuid;
        pair.productId = productId;
        pair.devName = devName;
        pair.params = params;
        // Registers the listener for this address; release unregisters the same listener, so these
        // calls should be paired.
        BluetoothClientManager.getInstance().getClient().registerConnectStatusListener(pair.address, connectStatusListener);
    }

    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            log("onConnectStatusChanged mac " + mac + " mStatus " + status + ", isConnect = " + connecting + ", mStatus = " + V2WifiBaseConnect.this.status.get() + ", this " + this);
            // A drop after a completed connection hands off to onSetupDone. A drop during the
            // handshake, after the GATT connect answered, ends the connect as CONNECT_ERROR.
            if (status == BLE_STATUS_DISCONNECTED && V2WifiBaseConnect.this.status.get() == STATUS_CONNECTED) {
                V2WifiBaseConnect.this.status.set(STATUS_DISCONNECTED);
                onSetupDone();
            } else if (status == BLE_STATUS_DISCONNECTED && !connecting && V2WifiBaseConnect.this.status.get() == STATUS_CONFIGURING) {
                handler.sendEmptyMessage(CONNECT_ERROR);
            }
        }
    };

    private BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // Every notified value goes to the parser, whatever its service or characteristic.
            onDataReceived(value);
        }

        @Override
        public void onResponse(int code) {
            // This callback carries the notify-enable result: success moves on to the key exchange
            // through CONNECT_GATT_ON, and any other code ends the connect.
            if (code == REQUEST_SUCCESS) {
                handler.sendEmptyMessage(CONNECT_GATT_ON);
            } else {
                handler.sendEmptyMessage(CONNECT_ENABLE_NOTIFY_FAIL);
            }
        }
    };

    private void onDataReceived(byte[] data) {
        log("received: " + HexFormatter.toHexDashedString(data));
        // A null result is skipped, so only a parsed reply reaches dealWithResponse.
        Ret ret = packetParser.receiveData(data);
        if (ret != null) {
            log("[parsed] " + ret);
            dealWithResponse(ret);
        }
    }

    private void dealWithResponse(Ret ret) {
        // Only a successful DeviceInfoRep is used; any other device-info reply posts nothing, and
        // the handshake does not advance.
        if (ret.code == FUN_REVICE_DEVICE_INFO_OK) {
            if (ret.reps.success() && ret.reps instanceof DeviceInfoRep) {
                DeviceInfoRep reps = (DeviceInfoRep) ret.reps;
                pair.dv = reps.deviceVersion;
                pair.pv = reps.protocolVersion;
                pair.srand = reps.srand;
                pair.authKey = reps.authKey;
                pair.oldDevId = reps.devId;

                // Unconfigured devices post CONNECT_GET_TUYA_AUTH_KEY and others post
                // LOGIN_REQUEST. handleMessage sends the pair command for both, and
                // sendPairCommand repeats the isNoConfig check to choose its key.
                if (pair.isNoConfig()) {
                    handler.sendEmptyMessage(CONNECT_GET_TUYA_AUTH_KEY);
                } else {
                    handler.sendEmptyMessage(LOGIN_REQUEST);
                }
            }
        } else if (ret.code == FUN_SENDER_PAIR) {
            // A failed pair reply ends the connect as a bind failure.
            if (!ret.reps.success()) {
                L.e(logTag, "dealWithResponse:FUN_SENDER_PAIR parse error " + ret);
                handler.sendEmptyMessage(BIND_FAIL);
            } else if (ret.reps instanceof PairRep) {
                boolean bindStatus = ((PairRep) ret.reps).bindStatus;
                if (bindStatus) {
                    L.d(logTag, "dealWithResponse:FUN_SENDER_PAIR  bind success");
                    // Set before BIND_SUCCESS is posted, so pair already shows the bind when the
                    // callbacks run.
                    pair.isPaired = true;
                    handler.sendEmptyMessage(BIND_SUCCESS);
                } else {
                    L.e(logTag, "dealWithResponse:FUN_SENDER_PAIR bind fail");
                    handler.sendEmptyMessage(BIND_FAIL);
                }
            }
        } else {
            onRetReceived(ret);
        }
    }

    /**
     * Drops all pending callbacks without notifying any of them.
     */
    public void clearCallbacks() {
        callbacks.clear();
    }

    void connectDevicePhy(ConnectCallback callback) {
        log("connectDevicePhy() called " + this + ",address = " + pair.address + ",callbacks size = " + callbacks.size());
        // Duplicate registrations are skipped, so repeated calls with the same callback do not add
        // it twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }

        // An empty address fails through the handler, so the callback that was just added receives
        // onFailure later on the main thread.
        if (TextUtils.isEmpty(pair.address)) {
            handler.sendEmptyMessage(CONNECT_INPUT_ERROR);
            return;
        }

        // While a connect is in progress, this call only adds the callback, which hears the
        // outcome of that attempt.
        if (status.get() == STATUS_CONFIGURING) {
            log("connectDevice: already for STATUS_CONFIG_ING");
            return;
        }

        // An existing link is reused only when both the local status and the client report
        // connected; otherwise a fresh GATT connect runs.
        if (status.get() == STATUS_CONNECTED && isConnected()) {
            notifyConnectSuccess();
        } else {
            connectGatt();
        }
    }

    private void connectGatt() {
        log("connectToGatt: ");
        status.set(STATUS_CONFIGURING);
        connecting = true;
        // Allows up to 3 connect retries with a 10000 ms timeout, and 3 service-discovery retries
        // with 3000 ms each.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(10000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(3000)
                .build();

        BluetoothClientManager.getInstance().getClient().connect(pair.address, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                L.d(logTag, "connect onResponse code " + code);
                // commandQueue is reset on every connect answer, before the profile is checked.
                commandQueue.reset();
                // From this point, a disconnect reported while CONFIGURING ends the connect as
                // CONNECT_ERROR.
                connecting = false;
                if (null == data) {
                    handler.sendEmptyMessage(CONNECT_CONNECT_GATT_FAIL);
                    return;
                } else {
                    initRemoteDeviceData(data.getServices());
                }
            }
        });
    }

    private void initRemoteDeviceData(List<BleGattService> services) {
        // Bit 0 marks CHARACTERISTIC_2B10, which is used for notify, and bit 1 marks
        // CHARACTERISTIC_2B11, which is the default write target. Both must be present in some
        // service: for example, 2B10 alone gives type 1 and fails, while both give 3.
        int type = 0;
        Iterator iterator = services.iterator();
        while (iterator.hasNext()) {
            List<BleGattCharacter> characters = ((BleGattService) iterator.next()).getCharacters();
            for (BleGattCharacter character : characters) {
                if (character.getUuid().equals(BleUuids.CHARACTERISTIC_2B10)) {
                    type |= 1 << 0;
                } else if (character.getUuid().equals(BleUuids.CHARACTERISTIC_2B11)) {
                    type |= 1 << 1;
                }
            }
        }
        if ((type & 3) == 3) {
            L.d(logTag, "initRemoteDeviceData ... send CONNECT_DISCOVER_SERVICE");
            // Notify is enabled 200 ms later, on the main thread.
            handler.sendEmptyMessageDelayed(CONNECT_DISCOVER_SERVICE, 200L);
        } else {
            L.d(logTag, "initRemoteDeviceData ... data error.");
            handler.sendEmptyMessage(CONNECT_SERVICE_DATA_ERROR);
        }
    }

    private void enableNotify() {
        // Subscribes to 2B10 under SERVICE_1910_ALT; the result arrives in
        // notifyResponse.onResponse.
        BluetoothClientManager.getInstance().getClient().notify(pair.address, BleUuids.SERVICE_1910_ALT, BleUuids.CHARACTERISTIC_2B10, notifyResponse);
    }

    @Override
    public boolean handleMessage(final Message message) {
        log("handleMessage:base msg.what = " + message.what + ", codeMsg = " + ErrorCodes.describeCode(message.what));
        switch (message.what) {
            // Both cases send the pair command; sendPairCommand picks its key and security flag by
            // calling isNoConfig.
            case CONNECT_GET_TUYA_AUTH_KEY:
            case LOGIN_REQUEST:
                sendPairCommand();
                break;

            case CONNECT_DISCOVER_SERVICE:
                enableNotify();
                break;

            // With notifications on, the key exchange starts.
            case CONNECT_GATT_ON:
                fetchAuthKey();
                break;

            case CONNECT_ERROR:
            case CONNECT_TUYA_AUTH_KEY_FAIL:
            case CONNECT_TIMEOUT:
            case CONNECT_INPUT_ERROR:
            case CONNECT_SERVICE_DATA_ERROR:
            case CONNECT_ENABLE_NOTIFY_FAIL:
                onConnectError(message.what);
                break;

            case BIND_SUCCESS:
                notifyConnectSuccess();
                break;

            case BIND_FAIL:
                onConnectError(message.what);
                break;
        }
        return false;
    }

    /**
     * Sets CONNECTED before calling back, so a callback that reconnects takes the fast path in
     * connectDevicePhy.
     */
    private void notifyConnectSuccess() {
        log("notifyConnectSuccess , connectCallbacks size = " + callbacks.size());
        this.status.set(STATUS_CONNECTED);
        // notify connect success
        synchronized (callbacks) {
            List<ConnectCallback> thiz = new ArrayList<>(callbacks);
            for (ConnectCallback callback : thiz) {
                callback.onSuccess();
            }
            thiz.clear();
            callbacks.clear();
        }
    }

    /**
     * stop connecting device when error
     *
     * @see #notifyConnectError
     */
    private void onConnectError(int code) {
        L.d(logTag, "onConnectError() called with: code = [" + code + "], disconnect address = " + pair.address);
        // disconnect gatt
        BluetoothClientManager.getInstance().getClient().disconnect(pair.address);
        notifyConnectError(code, ErrorCodes.describeCode(code));
    }

    /**
     * inform the callbacks that connecting failed
     *
     * @param code error code
     * @param msg  error message
     */
    private void notifyConnectError(final int code, final String msg) {
        log("notifyConnectError() called with: code = [" + code + "], msg = [" + msg + "], disconnect address = " + pair.address);
        // DISCONNECTED lets the next connectDevicePhy start a fresh GATT connect instead of
        // returning early or taking the reuse path.
        this.status.set(STATUS_DISCONNECTED);
        synchronized (callbacks) {
            List<ConnectCallback> thiz = new ArrayList<>(callbacks);
            for (ConnectCallback callback : thiz) {
                callback.onFailure(msg);
            }
            thiz.clear();
            callbacks.clear();
        }
    }


    boolean isConnected() {
        return BluetoothClientManager.getInstance().getClient().getConnectStatus(pair.address) == STATUS_CONNECTED;
    }


    @Override
    public void onBeforeWrite() {
        L.e(logTag, "checkStateLock: isConnected = " + isConnected());
    }


    @Override
    public boolean writePacketAcked(UUID server, UUID character, final byte[] data) {
        // Returns false without writing when the address or either UUID is missing, or when the
        // link is down. A true result only means the write was handed to the client; the actual
        // result reaches commandQueue through onWriteResult.
        if (TextUtils.isEmpty(pair.address) || server == null || character == null) {
            return false;
        }
        if (isConnected()) {
            // This is an acknowledged write; writePacket uses writeNoRsp instead.
            BluetoothClientManager.getInstance().getClient().write(pair.address, server, character, data, new BleWriteResponse() {
                @Override
                public void onResponse(int code) {
                    log("writeFrame frame =[" + HexFormatter.toHexDashedString(data) + "] response code = " + code);
                    commandQueue.onWriteResult(code == REQUEST_SUCCESS);
                }
            });
            return true;
        } else {
            return false;
        }
    }


    @Override
    public boolean writePacket(UUID server, UUID character, byte[] data) {
        L.v(logTag, "writeFrame frame =[" + HexFormatter.toHexDashedString(data) + "],character = " + character);
        if (TextUtils.isEmpty(pair.address) || server == null || character == null) {
            return false;
        }

        if (isConnected()) {
            BluetoothClientManager.getInstance().getClient().writeNoRsp(pair.address, server, character, data, new BleWriteResponse() {
                @Override
                public void onResponse(int code) {
                    L.i(logTag, "onResponse: code = " + code);
                    commandQueue.onWriteResult(code == REQUEST_SUCCESS);
                }
            });
        } else {
            return false;
        }
        return true;
    }

    /**
     * Logs to logcat and to BleLogger under the device address.
     */
    void log(String s) {
        L.d(logTag, "Log[" + s + "]");
        BleLogger.INSTANCE.write(pair.address, s);
    }

    @Override
    public byte[] getPackage(int type) {
        // Maps a type number to a key: 1 is the server auth key, 2 is authKey with srand, 3 is
        // empty, 4 is loginKey, and 5 is loginKey with srand. The same numbers appear as security
        // flags in sendCommand and sendPairCommand. An unknown type returns null, whereas the
        // getters return an empty array when their inputs are missing.
        if (type == 0x01) {
            return getServerSecretKey();
        } else if (type == 0x02) {
            return getAuthSecretKey();
        } else if (type == 0x03) {
            return getEmptySecretKey();
        } else if (type == 0x04) {
            return getLoginSecretKey();
        } else if (type == 0x05) {
            return getLoginRandSecretKey();
        }
        return null;
    }

    private byte[] getServerSecretKey() {
        log("getSecretKey1() called");
        if (!TextUtils.isEmpty(pair.serverAuthKey)) {
            // serverAuthKey holds a hex string; after a failed cloud request it is empty, and this
            // returns an empty array.
            return ByteOrderUtils.hexToBytes(pair.serverAuthKey);
        }
        return new byte[0];
    }

    private byte[] getAuthSecretKey() {
        log("getSecretKey2() called");
        if (pair.srand != null && pair.authKey != null) {
            // Computes MD5(MD5(authKey bytes) followed by srand). Both values come from the device
            // info reply, so before that reply this returns an empty array.
            return CryptoUtils.md5Digest(FrameByteUtils.concat(CryptoUtils.md5Digest(pair.authKey.getBytes()), pair.srand));
        }
        return new byte[0];
    }

    private byte[] getEmptySecretKey() {
        log("[secretKey]getSecretKey3");
        return new byte[0];
    }

    private byte[] getLoginSecretKey() {
        log("[secretKey]getSecretKey4");
        if (TextUtils.isEmpty(pair.loginKey)) {
            return new byte[0];
        }
        // MD5 of the UTF-8 loginKey alone, with no device random mixed in.
        return CryptoUtils.md5Digest(ByteOrderUtils.utf8StringToBytes(pair.loginKey));
    }

    byte[] getLoginRandSecretKey() {
        log("[secretKey]getSecretKey5");
        if (!TextUtils.isEmpty(pair.loginKey) && pair.srand != null) {
            // MD5 of the UTF-8 loginKey followed by srand; it is empty until srand has arrived.
            return CryptoUtils.md5Digest(FrameByteUtils.concat(ByteOrderUtils.utf8StringToBytes(pair.loginKey), pair.srand));
        }
        return new byte[0];
    }


    private void fetchAuthKey() {
        // Unconfigured devices fetch an encrypted auth key from the cloud by uuid and start with
        // security flag 1. Configured devices start at once with the login key and flag 4.
        if (pair.isNoConfig()) {
            authRequester.getAuthKey(pair.uuid, new Business.ResultListener<AuthKeyBean>() {
                @Override
                public void onFailure(BusinessResponse businessResponse, AuthKeyBean o, String s) {
                    log("[getAuthKey]onFailure() called with: businessResponse = [" + businessResponse.getErrorCode() + "], s = [" + businessResponse.getErrorMsg() + "]");

                    // Cleared so that getServerSecretKey returns an empty array if it is called
                    // later.
                    pair.serverAuthKey = "";
                    handler.sendEmptyMessage(CONNECT_TUYA_AUTH_KEY_FAIL);
                }

                @Override
                public void onSuccess(BusinessResponse businessResponse, AuthKeyBean o, String s) {
                    log("onSuccess() called with: businessResponse = [" + businessResponse + "], s = [" + o + "], s2 = [" + s + "]");
                    pair.serverAuthKey = o.encryptedAuthKey;
                    // The server key becomes the request's iv, and the decoded random becomes its
                    // session key, so o.random must be a hex string.
                    sendCommand(getServerSecretKey(), ByteOrderUtils.hexToBytes(o.random), 1);
                }
            });
        } else {
            sendCommand(getLoginSecretKey(), null, 4);
        }
    }

    void release() {
        // Removing every pending message first stops queued steps from running after release; the
        // call then disconnects and unregisters the listener that configure added.
        handler.removeCallbacksAndMessages(null);
        BluetoothClientManager.getInstance().getClient().disconnect(pair.address);
        BluetoothClientManager.getInstance().getClient().unregisterConnectStatusListener(pair.address, connectStatusListener);
    }

    /**
     * Receives every parsed reply whose code is neither device info nor pair.
     */
    abstract void onRetReceived(Ret ret);

    /**
     * Called from the status listener when the link drops after a successful connect, once status
     * is already DISCONNECTED.
     */
    abstract void onSetupDone();


    public interface ConnectCallback {
        /**
         * connect success callback;
         */
        void onSuccess();

        /**
         * connect failure callback;
         *
         * @param msg message
         */
        void onFailure(String msg);
    }

    /**
     * Sends the device-info request with an empty key and session id 0. Its callback only logs, so
     * a failed send does not end the connect.
     */
    private void sendCommand(byte[] sessionKey, byte[] key, int securityFlag) {
        sendRequest(new EncryptedRequest.Builder()
                .setAckSn(0)
                .setCode(FunctionCodes.SENDER_DEVICE_INFO)
                .setKey(new byte[0])
                .setSessionId(0)
                .setIv(sessionKey)
                .setSessionKey(key)
                .setSecurityFlag(securityFlag)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        L.d(logTag, "onCommandSuccess() called");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        L.e(logTag, "onError: " + e.getMessage());
                    }
                })
                .build());
    }

    private void sendPairCommand() {
        byte[] uuid_data;
        // A 20-character uuid is packed with SixBitCodec and padded with 0xFF bytes up to 16; for
        // example, 15 packed bytes get one pad byte, and longer results are left unchanged. A uuid
        // of any other length is sent as UTF-8.
        if (pair.uuid.length() == 20) {//is short uuid
            uuid_data = SixBitCodec.sixBitStringToBytes(pair.uuid);
            int veriLen = 16 - uuid_data.length;
            if (veriLen > 0) {
                byte[] padding = new byte[veriLen];
                Arrays.fill(padding, (byte) 0xFF);
                uuid_data = FrameByteUtils.concat(uuid_data, padding);
            }
        } else {
            uuid_data = ByteOrderUtils.utf8StringToBytes(pair.uuid);
        }
        byte[] loginKeyBytes;
        byte[] devIdBytes;
        if (pair.isNoConfig()) {
            // Unconfigured devices send zero-filled fields: 6 bytes for the login key and 22 bytes
            // for the dev id.
            loginKeyBytes = new byte[6];
            devIdBytes = new byte[22];
            Arrays.fill(loginKeyBytes, (byte) 0);
            Arrays.fill(devIdBytes, (byte) 0);
        } else {
            loginKeyBytes = ByteOrderUtils.utf8StringToBytes(pair.loginKey);
            devIdBytes = ByteOrderUtils.utf8StringToBytes(pair.devId);
        }

        List items = new ArrayList();

        items.add(uuid_data);
        items.add(loginKeyBytes);
        items.add(devIdBytes);
        // Concatenates the uuid, login key and dev id in that order; a null result returns without
        // sending anything.
        byte[] publicData = FrameByteUtils.concatAll(items);

        if (publicData == null) {
            return;
        }

        final EncryptedRequest.Builder builder;
        if (pair.isNoConfig()) {
            // The payload length is passed as the session id. Flag 2 uses the authKey-and-srand
            // key and flag 5 uses the loginKey-and-srand key, matching getPackage types 2 and 5.
            builder = new EncryptedRequest.Builder()
                    .setAckSn(0)
                    .setCode(FUN_SENDER_PAIR)
                    .setKey(publicData)
                    .setSessionId(publicData.length)
                    .setIv(getAuthSecretKey())
                    .setSecurityFlag(2)
                    .setCallback(new Callback() {
                        @Override
                        public void onSuccess() {
                            L.d(logTag, "onCommandSuccess() called");
                        }

                        @Override
                        public void onFailure(Exception e) {
                            L.e(logTag, "onError: " + e.getMessage());
                        }
                    });
        } else {
            builder = new EncryptedRequest.Builder()
                    .setAckSn(0)
                    .setCode(FUN_SENDER_PAIR)
                    .setKey(publicData)
                    .setSessionId(publicData.length)
                    .setIv(getLoginRandSecretKey())
                    .setSecurityFlag(5)
                    .setCallback(new Callback() {
                        @Override
                        public void onSuccess() {
                            L.d(logTag, "onCommandSuccess() called");
                        }

                        @Override
                        public void onFailure(Exception e) {
                            L.e(logTag, "onError: " + e.getMessage());
                        }
                    });
        }
        sendRequest(builder.build());
    }

    /**
     * Created during field initialization, so it exists before the constructor calls start.
     */
    private CommandQueue commandQueue = new CommandQueue(this);
    /**
     * Turns notified bytes into Ret replies, with this instance as its package source.
     */
    private DelegatingPackageSource packetParser;
    /**
     * Cloud client that fetchAuthKey uses for the auth-key request.
     */
    DeviceApiBusiness authRequester = new DeviceApiBusiness();

    void sendRequest(XRequest request) {
        // fall back to the default write service and characteristic
        if (request.getCharacterUuid() == null) {
            request.setServiceUuid(BleUuids.SERVICE_1910);
            request.setCharacterUuid(BleUuids.CHARACTERISTIC_2B11);
        }
        commandQueue.enqueue(request);
    }
}
