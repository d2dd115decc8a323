/*
 * Drives one Bluetooth LE device through connection, cloud registration and activation, data-point
 * notifications, queued writes and firmware upgrades, while subclasses supply the device-specific
 * protocol steps through abstract hooks. Each step of a connect attempt posts a message code to a
 * handler on the main looper. handleMessage chains the steps: GATT connect, characteristic
 * discovery, two notification subscriptions, then the device info, register, activate, config mode
 * and activation steps. An AtomicInteger holds the attempt state (idle, configuring, connected,
 * failed), which gates new attempts, link-loss reporting and isConfigSuccess. Outgoing requests
 * pass through a CommandQueue that learns each write's outcome from the write methods, and two
 * copy-on-write listener lists receive status and data-point reports.
 */
package com.tuya.smart.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tuya.sdk.ble.core.analysis.BleConfigStatHelper;
import com.tuya.sdk.ble.core.analysis.BleConnectStatHelper;
import com.tuya.sdk.ble.core.bean.BLEActiveBean;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.bean.BLERegisterBean;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.sdk.ble.core.connect.bean.PairBean;
import com.tuya.sdk.ble.core.open.TuyaBleManager;
import com.tuya.sdk.ble.core.sender.XRequest;
import com.tuya.sdk.blelib.connect.listener.BleConnectStatusListener;
import com.tuya.sdk.blelib.connect.options.BleConnectOptions;
import com.tuya.sdk.blelib.connect.response.BleConnectResponse;
import com.tuya.sdk.blelib.connect.response.BleNotifyResponse;
import com.tuya.sdk.blelib.connect.response.BleReadRssiResponse;
import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.sdk.blelib.model.BleGattCharacter;
import com.tuya.sdk.blelib.model.BleGattProfile;
import com.tuya.sdk.blelib.model.BleGattService;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.ConfigErrorBean;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.MD5Util;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply six abstract hooks. The package-private constructor starts the request queue
 * and creates an empty PairBean and dp cache before bindDevice fills in a device.
 */
public abstract class BleDeviceController implements Handler.Callback, DpHandler, StateChecker {
    private static final String TAG = "tyble_AbsController";
    /**
     * addConnectListener skips null and entries already present, so each listener gets each event
     * once.
     */
    private final List<ConfigStateListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<BleNotifyListener> dpListeners = new CopyOnWriteArrayList<>();

    /**
     * Bound to the main looper, so every message-driven step in handleMessage runs on that thread
     * in post order, including work posted from network and BLE callbacks.
     */
    protected SafeHandler handler = new SafeHandler(Looper.getMainLooper(), this);

    private OnBleUpgradeListener upgradeListener;

    //当前的升级模式
    private int upgradeMode = 0;
    /**
     * Whole-attempt limit armed in connectToGatt. It covers the GATT connect and every later
     * pairing step on top of the library's own connect and discovery retry limits, and it is
     * cancelled when success or an error is reported.
     */
    private static final long CONFIG_TIMEOUT_MS = 60 * 1000L;
    /**
     * Set when a GATT connect starts; the success and error logs print the milliseconds elapsed
     * since then.
     */
    private long connectStartTime = 0L;
    /**
     * Progress watchdog: each progress report re-arms OTA_UPGRADE_TIMEOUT to this delay. The first
     * arm in dispatchAction uses twice this value, 30 000 ms, because no progress has arrived yet.
     */
    private static final long UPGRADE_TIMEOUT_MS = 15 * 1000L;

    /**
     * True from the ACTION_OTA dispatch until success or failure is handled. startUpgrade,
     * dispatchAction, disconnect and notifyDisconnect all consult it.
     */
    private AtomicBoolean upgrading = new AtomicBoolean(false);
    /**
     * True while an attempt pairs a device with no devId. It picks the config statistics over the
     * connect statistics and is cleared when that attempt reports success or failure.
     */
    private AtomicBoolean configMode = new AtomicBoolean(false);

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_CONFIG_ING = 1;
    private static final int STATUS_CONFIG_CONNECT_SUCCESS = 2;
    private static final int STATUS_CONFIG_FAILED = 3;
    /**
     * Moves from IDLE to CONFIG_ING in connectToGatt. It then moves to CONNECT_SUCCESS in
     * notifyConfigSuccess, or to FAILED on a reported error, on link loss, or when isConfigSuccess
     * finds the link down. No shown path returns it to IDLE.
     */
    private AtomicInteger connectStatus = new AtomicInteger(STATUS_IDLE);

    /**
     * Arguments to dispatchAction, which maps each one to an abstract hook or, for ACTION_OTA, to
     * the upgrade start.
     */
    private static final int ACTION_DEVICE_INFO = 1;
    private static final int ACTION_ACTIVATE = 3;
    private static final int ACTION_CONFIG_MODE = 2;
    private static final int ACTION_OTA = 4;

    /**
     * True only between starting the GATT connect and its response, so status changes reported
     * during the connect call itself do not count as link loss.
     */
    private boolean connecting = false;
    /**
     * Registered per address in bindDevice and removed again in disconnect.
     */
    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            L.d(TAG, "onConnectStatusChanged mac " + mac + " mStatus " + status + ", isConnect = "
                    + connecting + ", mStatus = " + connectStatus.get() + ", this " + this);
            logOrder("onConnectStatusChanged mac " + mac + " mStatus " + status + ", isConnect = "
                    + connecting + ", mStatus = " + connectStatus.get() + ", this " + this);

            // The log labels status 16 as success and any other status as error; only status 32
            // changes any state.
            BleLogger.INSTANCE.log("_order_schedule_", "[connect status]uid =" + pairInfo.uuid + ",mac=" + pairInfo.address + ",time =" + TimeFormatter.getCurrentTimeText()
                    + ",status = [" + ((status == 16 ? "success" : "error")) + "]");

            L.d("_order_schedule_", "[connect status]uid =" + pairInfo.uuid + ",mac=" + pairInfo.address + ",time =" + TimeFormatter.getCurrentTimeText()
                    + ",status = [" + ((status == 16 ? "success" : "error")) + "]");
            // A status-32 report becomes a link-loss notification only outside a connect call and
            // only when no failure has already been reported, so a drop after notifyConfigError
            // has marked FAILED gives no second callback.
            if (status == 32 && !connecting && connectStatus.get() != STATUS_CONFIG_FAILED) {
                notifyDisconnect();
            }
        }
    };

    /**
     * Holds the bound device's address, ids, keys and flags. It is created empty in the
     * constructor, filled by bindDevice, and gets its devId and loginKey updated as registration
     * and activation assign them.
     */
    PairBean pairInfo;

    /**
     * Set only when activation succeeds in the current attempt. It makes CONFIG_SUCCESS query the
     * cloud record instead of the local one, and it lets a failure before that point remove the
     * device through unbindDevice.
     */
    private boolean activated = false;
    /**
     * Bits set by discoverServices: 0x1 for 2B10, 0x2 for 2B11, 0x4 for 2B12, 0x8 for 2B24. It is
     * reset to 0 at each discovery, and enableResponseNotify reads bit 0x8.
     */
    private int serviceFlags = 0;
    /**
     * Subscription on 2B24. Like dpNotifyResponse it routes incoming bytes to
     * onCharacteristicData, but its success moves on to the device-info step rather than to
     * another subscription.
     */
    private BleNotifyResponse otaNotifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            onCharacteristicData(service, character, value);
        }

        @Override
        public void onResponse(int code) {
            if (code == 0) {
                handler.sendEmptyMessage(CONNECT_REPORT_RESPONSE_SUCCESS);
            } else {
                handler.sendEmptyMessage(CONNECT_NOTIFY_RESPONSE_ERROR);
            }
        }

    };
    /**
     * First subscription, on 2B10. Its success posts CONNECT_NOTIFY_RESPONSE_SUCCESS, which starts
     * the 2B24 subscription, so the two are enabled strictly one after the other.
     */
    private BleNotifyResponse dpNotifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            onCharacteristicData(service, character, value);
        }

        @Override
        public void onResponse(int code) {
            if (code == 0) {
                handler.sendEmptyMessage(CONNECT_NOTIFY_RESPONSE_SUCCESS);
            } else {
                handler.sendEmptyMessage(CONNECT_NOTIFY_RESPONSE_ERROR);
            }
        }

    };
    /**
     * Filled only by activation's DEVICE_ALREADY_BIND reply, handed to listeners with the next
     * error, then cleared. activateDevice also clears it at the start of each activation.
     */
    private ConfigErrorBean configError = null;
    DeviceApiBusiness businessApi = new DeviceApiBusiness();

    /**
     * The request reaches dispatchAction as OTA_START, and dispatchAction checks upgrading again.
     * If two calls are posted before either is dispatched, only one upgrade starts, but the later
     * call's mode and listener replace the earlier ones.
     */
    void startUpgrade(int mode, OnBleUpgradeListener listener) {
        // A second request while one is running is ignored, and the running one keeps its mode
        // and listener.
        if (upgrading.get()) {
            L.e(TAG, "already in ota ing");
            return;
        }
        upgradeMode = mode;
        upgradeListener = listener;
        handler.sendEmptyMessage(OTA_START);
    }

    @Override
    public void addConnectListener(ConfigStateListener connectListener) {
        if (connectListener != null && !connectListeners.contains(connectListener)) {
            connectListeners.add(connectListener);
        }
    }

    @Override
    public void addDpListener(BleNotifyListener listener) {
        if (listener != null && !dpListeners.contains(listener)) {
            dpListeners.add(listener);
        }
    }

    @Override
    public void removeDpListener(BleNotifyListener listener) {
        if (listener != null) dpListeners.remove(listener);
    }

    /**
     * Serialises outgoing requests. It is built around this controller and learns each write's
     * outcome through onWriteResult, called from the write methods below.
     */
    private CommandQueue requestQueue = new CommandQueue(this);

    /**
     * Defaults apply only to a request with no characteristic, and then both its service and its
     * characteristic are overwritten: service 1910 with characteristic 2B11, the characteristic
     * that discovery requires as bit 0x2.
     */
    void sendRequest(XRequest request) {
        if (request.getCharacter() == null) {
            request.setService(BleUuids.SERVICE_1910);
            request.setCharacter(BleUuids.CHARACTERISTIC_2B11);
        }
        requestQueue.enqueue(request);
    }

    /**
     * Keeps data-point responses and shares the main-thread handler. On each connect success it
     * receives the address and devId, and its update count is reset on every GATT connect
     * response.
     */
    BleDpsCache dpManager;

    /**
     * The queue starts at construction, so requests can be queued before any device is bound or
     * connected.
     */
    BleDeviceController() {
        requestQueue.start();
        pairInfo = new PairBean();
        dpManager = new BleDpsCache(handler);
    }

    /**
     * Only records the pairing data and registers the link-status listener; no connection is made
     * until connectDevice. An empty devId marks the device unpaired, which later puts
     * connectToGatt into config mode. Clearing oldDevId makes registerDevice call the cloud
     * instead of reusing an id, unless something sets it again first.
     */
    @Override
    public void bindDevice(boolean isDirectly, String mac, int deviceType,
                           String devLoginKey, String devId, String uuid,
                           String productId, String devName, Map<String, Object> customExtra) {
        pairInfo.directly = isDirectly;
        pairInfo.address = mac;
        pairInfo.deviceType = deviceType;
        pairInfo.loginKey = devLoginKey;
        pairInfo.devId = devId;
        pairInfo.isPaired = !TextUtils.isEmpty(pairInfo.devId);
        pairInfo.uuid = uuid;
        pairInfo.productId = productId;
        pairInfo.devName = devName;
        pairInfo.oldDevId = "";

        // Registered per address. A later bindDevice with another mac adds a second registration,
        // and disconnect removes only the one for the current address.
        BluetoothClientManager.getInstance().getClient().registerConnectStatusListener(pairInfo.address, connectStatusListener);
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
     * Pushes cached data-point state out through dpManager and leaves the connection alone.
     */
    @Override
    public void clearSession() {
        dpManager.uploadCache();
    }

    /**
     * Ignores the call when no address is bound or an attempt is already running. If the last
     * attempt succeeded and the link is still up, it re-reports success from the locally stored
     * device without reconnecting. If that link has dropped, the status still reads
     * CONNECT_SUCCESS, but the code falls through and reconnects.
     */
    @Override
    public void connectDevice() {
        L.d(TAG, "connectDevice() called " + "address = " + pairInfo.address + ",isDirectly = " + pairInfo.directly);
        logOrder("connectDevice() called " + " address = " + pairInfo.address + ",isDirectly = " + pairInfo.directly);
        if (TextUtils.isEmpty(pairInfo.address)) {
            L.e(TAG, "checkAddress: address is null,");
            return;
        }
        if (connectStatus.get() == STATUS_CONFIG_ING) {
            L.e(TAG, "connectDevice: already for STATUS_CONFIG_ING");
            return;
        }
        if (connectStatus.get() == STATUS_CONFIG_CONNECT_SUCCESS) {
            if (isGattConnected()) {
                L.i(TAG, "connectDevice: STATUS_CONFIG_CONNECT_SUCCESS");
                queryAndNotifySuccess();
                return;
            }
        }
        BleLogger.INSTANCE.log("_order_schedule_", "[CONN START] isDirectly = " + pairInfo.directly + ",address = " + pairInfo.address + ",uuid= " + pairInfo.uuid + ",time=" + TimeFormatter.getCurrentTimeText());
        L.d("_order_schedule_", "[CONN START] isDirectly = " + pairInfo.directly + ",address = " + pairInfo.address + ",uuid= " + pairInfo.uuid + ",time=" + TimeFormatter.getCurrentTimeText());

        connectToGatt();
    }

    /**
     * Has a side effect: a recorded success whose link has since dropped is downgraded to FAILED
     * here, so this call and later ones return false.
     */
    @Override
    public boolean isConfigSuccess() {
        if (connectStatus.get() == STATUS_CONFIG_CONNECT_SUCCESS && !isGattConnected()) {
            connectStatus.set(STATUS_CONFIG_FAILED);
        }
        return connectStatus.get() == STATUS_CONFIG_CONNECT_SUCCESS;
    }

    @Override
    public boolean isConfiguring() {
        return connectStatus.get() == STATUS_CONFIG_ING;
    }

    /**
     * Cancellation goes through the handler, so it is handled after messages already queued, and
     * it ends in onConfigFailed with CONNECT_CANCEL as the reported code.
     */
    @Override
    public void cancelConfig() {
        handler.sendEmptyMessage(CONNECT_CANCEL);
    }

    /**
     * Handler message codes. They share one switch in handleMessage with ErrorCodes constants, so
     * none may equal an ErrorCodes value used there as a case label, or the switch fails to
     * compile. Each failure code is passed on to listeners as the error code.
     */
    private final static int CONNECT_FAILED = 2;
    private final static int START_REGISTER = 102;
    private final static int REGISTER_FAILED = 103;
    private final static int REGISTER_SUCCESS = 104;
    private final static int ACTIVE_FAILED = 105;
    private final static int ACTIVE_SUCCESS = 106;
    private final static int CONFIG_FAILED = 107;
    private final static int CONFIG_SUCCESS = 108;
    private final static int CONNECT_TIMEOUT = 111;
    private final static int CONNECT_CANCEL = 113;
    private final static int DEVICE_ALREADY_BIND = 114;
    private final static int CONNECT_GATT_ERROR = 200;
    private final static int CONNECT_DISCOVER_SERVICE_ERROR = 201;
    private final static int CONNECT_DISCOVER_SERVICE = 202;
    private final static int CONNECT_NOTIFY_RESPONSE_ERROR = 203;
    private final static int CONNECT_NOTIFY_RESPONSE_SUCCESS = 204;
    private final static int CONNECT_REPORT_RESPONSE_SUCCESS = 205;
    private final static int CONNECT_DIRECTLY_ERROR = 206;
    private final static int NOTIFY_REPORT_DATA = 300;
    private final static int OTA_START = 301;
    private final static int OTA_FAILED = 304;
    private final static int OTA_SUCCESS = 305;
    private final static int OTA_UPGRADE_ING = 306;
    private final static int OTA_UPGRADE_TIMEOUT = 307;

    /**
     * Starts one attempt: marks CONFIG_ING, tells listeners CONNECTING, arms the 60 s timeout, and
     * picks config or connect statistics by whether devId is empty. Every connect response clears
     * connecting and resets the dp count and the request queue. It then fails with
     * CONNECT_GATT_ERROR when no GATT profile came back, or walks the discovered services.
     */
    private void connectToGatt() {
        L.d(TAG, "connectToGatt: ");
        logOrder("connectToGatt: ");
        connectStatus.set(STATUS_CONFIG_ING);
        connecting = true;
        activated = false;
        BleConnectOptions mBleConnectOptions = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(10000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(5000)
                .build();
        notifyConnecting();
        // If no success or error is reported within 60 000 ms, CONNECT_TIMEOUT fails the attempt
        // through onConfigFailed.
        handler.sendEmptyMessageDelayed(CONNECT_TIMEOUT, CONFIG_TIMEOUT_MS);
        // TextUtils.isEmpty treats null and "" alike, so either counts as an unpaired device.
        configMode.set(TextUtils.isEmpty(pairInfo.devId));
        if (configMode.get()) {
            BleConfigStatHelper.INSTANCE.configStatStart(pairInfo.uuid, pairInfo.deviceType != BleCategory.CATEGORY_SINGLE);
        } else {
            BleConnectStatHelper.INSTANCE.connectStatStart(pairInfo.uuid, pairInfo.deviceType != BleCategory.CATEGORY_SINGLE, pairInfo.directly);
        }
        connectStartTime = System.currentTimeMillis();
        BluetoothClientManager.getInstance().getClient().connect(pairInfo.address, mBleConnectOptions,
                new BleConnectResponse() {
                    @Override
                    public void onResponse(int code, BleGattProfile data) {
                        L.d(TAG, "connect onResponse code " + code);
                        dpManager.resetUpdateCount();
                        requestQueue.reset();
                        connecting = false;
                        if (data == null) {
                            handler.sendEmptyMessage(CONNECT_GATT_ERROR);
                            return;
                        }
                        List<BleGattService> services = data.getServices();
                        discoverServices(services);
                    }
                });
    }

    /**
     * True only when the client reports status 2 for the bound address. It gates writes and
     * decides whether an earlier success still holds.
     */
    private boolean isGattConnected() {
        return BluetoothClientManager.getInstance().getClient().getConnectStatus(pairInfo.address) == 2;
    }

    /**
     * Clears every pending message, including the timeout and OTA timers, and fails an upgrade
     * that is running, before reporting error 1 to listeners. The status listener is then
     * unregistered, so the disconnect that follows produces no second notification.
     */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        if (upgrading.get()) {
            handleUpgradeFail();
        }
        notifyConfigError(ErrorCodes.DESTROY_CALLED, ErrorCodes.describeCode(ErrorCodes.DESTROY_CALLED));
        BluetoothClientManager.getInstance().getClient().disconnect(pairInfo.address);
        BluetoothClientManager.getInstance().getClient().unregisterConnectStatusListener(pairInfo.address, connectStatusListener);
    }

    /**
     * Reports success with the device as stored locally under devId, without a cloud query. It is
     * used when no activation ran in this attempt and when the cloud query fails.
     */
    private void queryAndNotifySuccess() {
        DeviceBean localDevice = ModuleBusiness.INSTANCE.getDeviceBean(pairInfo.devId);
        notifyConfigSuccess(localDevice);
    }

    /**
     * Ends a successful attempt. Clearing directly means a later failure of this device is
     * reported with its own code rather than CONNECT_DIRECTLY_ERROR. Listeners are called from a
     * copy of the list, each getting onConfigSuccess and then onStatusChanged CONNECTED.
     */
    private void notifyConfigSuccess(DeviceBean bean) {
        L.e(TAG, "notifyConfigSuccess , listener size = " + connectListeners.size());
        logOrder("notifyConfigSuccess , listener size = " + connectListeners.size());
        BleLogger.INSTANCE.log("_order_schedule_",
                "[CONN SUCCESS]uid =" + pairInfo.uuid + ",mac=" + pairInfo.address
                        + ",time=" + TimeFormatter.getCurrentTimeText()
                        + ",delta = [" + (System.currentTimeMillis() - connectStartTime) + "ms]"
                        + ", isDirectly = " + pairInfo.directly);

        L.d("_order_schedule_",
                "[CONN SUCCESS]uid =" + pairInfo.uuid + ",mac=" + pairInfo.address +
                        ",time=" + TimeFormatter.getCurrentTimeText() +
                        ",delta = [" + (System.currentTimeMillis() - connectStartTime) + "ms]" +
                        " isDirectly = " + pairInfo.directly);

        pairInfo.directly = false;
        handler.removeMessages(CONNECT_TIMEOUT);
        connectStatus.set(STATUS_CONFIG_CONNECT_SUCCESS);
        dpManager.setDeviceIds(pairInfo.address, pairInfo.devId);
        if (configMode.get()) {
            BleConfigStatHelper.INSTANCE.configStatSuccess(pairInfo.uuid, pairInfo.productId);
            configMode.set(false);
        } else {
            BleConnectStatHelper.INSTANCE.connectStatSuccess(pairInfo.uuid, pairInfo.productId);
        }
        synchronized (connectListeners) {
            List<ConfigStateListener> d = new ArrayList<>(connectListeners);
            for (ConfigStateListener listener : d) {
                listener.onConfigSuccess(pairInfo.uuid, bean);
                listener.onStatusChanged(pairInfo.uuid, "CONNECTED");
            }
            d.clear();
        }
    }

    /**
     * Passes the outcome and payload to MeshLogUploader.logDeleteResult under the current devId;
     * no controller state changes.
     */
    void reportDpStatus(boolean isSuccess, String data) {
        MeshLogUploader.logDeleteResult(pairInfo.devId, isSuccess, data);
    }

    /**
     * The shown success chain runs CONNECT_DISCOVER_SERVICE to enableDataNotify, then
     * CONNECT_NOTIFY_RESPONSE_SUCCESS to enableResponseNotify, then
     * CONNECT_REPORT_RESPONSE_SUCCESS to requestDeviceInfo. After that, START_REGISTER leads to
     * REGISTER_SUCCESS, then ACTIVE_SUCCESS and requestConfigMode, and CONFIG_SUCCESS closes the
     * attempt. Every failure code in the first group goes to onConfigFailed, with that code as the
     * reported error.
     */
    @Override
    public boolean handleMessage(Message msg) {
        L.d(TAG, "handleMessage: msg.what = " + msg.what + ", codeMsg = " + ErrorCodes.describeCode(msg.what));
        logOrder("handleMessage: msg.what = " + msg.what + ", codeMsg = " + ErrorCodes.describeCode(msg.what));
        switch (msg.what) {
            case CONNECT_FAILED:
            case ErrorCodes.CONFIG_DEVICE_INFO_GET_ERROR:
            case REGISTER_FAILED:
            case ACTIVE_FAILED:
            case ErrorCodes.CONFIG_ERROR_AUTH_KEY:
            case CONNECT_TIMEOUT:
            case ErrorCodes.CONFIG_UNBIND_SUCCESS:
            case CONNECT_CANCEL:
            case DEVICE_ALREADY_BIND:
            case ErrorCodes.CONFIG_DEVICE_RESET_PWD_ERROR:
            case CONNECT_GATT_ERROR:
            case CONNECT_DISCOVER_SERVICE_ERROR:
            case CONNECT_NOTIFY_RESPONSE_ERROR:
                onConfigFailed(msg.what);
                break;
            case START_REGISTER:
                registerDevice();
                break;
            case REGISTER_SUCCESS:
                activateDevice();
                break;
            case ACTIVE_SUCCESS:
                dispatchAction(ACTION_CONFIG_MODE);
                break;
            case CONFIG_FAILED:
                L.e(TAG, "handleMessage: config fail");
                onConfigFailed(msg.what);
                break;
            case CONFIG_SUCCESS:
                L.d(TAG, "handleMessage: config success");
                // activated means register and activate ran in this attempt, so the fresh cloud
                // record is fetched. queryDevice reports success asynchronously, so in that case
                // updateFirmwareInfo and requestActivation run before listeners hear of success.
                if (activated) {
                    queryDevice();
                } else {
                    queryAndNotifySuccess();
                }
                updateFirmwareInfo();
                dispatchAction(ACTION_ACTIVATE);
                break;
            case CONNECT_DISCOVER_SERVICE:
                enableDataNotify();
                break;
            case CONNECT_NOTIFY_RESPONSE_SUCCESS:
                enableResponseNotify();
                break;
            case CONNECT_REPORT_RESPONSE_SUCCESS:
                L.d(TAG, "handleMessage: connect success start get Device Info");
                dispatchAction(ACTION_DEVICE_INFO);
                break;
            case NOTIFY_REPORT_DATA:
                // msg.obj must be a Result; its payload is turned into text with String.valueOf
                // before dispatch.
                notifyDpReport(String.valueOf(((Result) msg.obj).getObj()));
                break;
            case OTA_FAILED:
                handleUpgradeFail();
                break;
            case OTA_UPGRADE_ING:
                // Each progress message re-arms the 15 s watchdog inside notifyUpgrade before the
                // listener hears the new progress.
                notifyUpgrade(getUpgradeProgress());
                break;
            case OTA_SUCCESS:
                handleUpgradeSuccess();
                break;
            case OTA_START:
                dispatchAction(ACTION_OTA);
                break;
            case OTA_UPGRADE_TIMEOUT:
                logOta("ota update timeout ");
                handleUpgradeFail();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Clears the watchdog and the flag, drops the link, and takes the request queue out of BLOCK
     * so normal requests flow again. The listener is read once into a local, so the null check and
     * the call use the same reference.
     */
    private void handleUpgradeFail() {
        L.e(TAG, "upgradeFail() called with: msg = []");
        logOta("upgradeFail() called with: msg");
        handler.removeMessages(OTA_UPGRADE_TIMEOUT);
        upgrading.set(false);
        BluetoothClientManager.getInstance().getClient().disconnect(pairInfo.address);
        requestQueue.setLevel(XRequest.Level.NORMAL);

        OnBleUpgradeListener listener = upgradeListener;
        if (listener != null) {
            listener.onFail("error", "upgrade fail");
        }
    }

    boolean isUpgrading() {
        return upgrading.get();
    }

    /**
     * Mode 0 ends with a disconnect; mode 1 keeps the link and uploads the firmware versions; any
     * other mode does neither. upgrading is cleared only after that branch, and the listener is
     * told last.
     */
    private void handleUpgradeSuccess() {
        logOta("upgradeSuccess");
        handler.removeMessages(OTA_UPGRADE_TIMEOUT);
        requestQueue.setLevel(XRequest.Level.NORMAL);
        if (upgradeMode == 0) {
            BluetoothClientManager.getInstance().getClient().disconnect(pairInfo.address);
        } else if (upgradeMode == 1) {
            updateFirmwareInfo();
        }
        upgrading.set(false);
        L.d(TAG, "upgradeSuccess() called with:");

        OnBleUpgradeListener listener = upgradeListener;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Cancels and re-posts OTA_UPGRADE_TIMEOUT, so the upgrade fails only after 15 000 ms with no
     * progress report. For example, with the first deadline at 30 s, progress at 10 s moves it to
     * 25 s, and progress at 20 s moves it to 35 s.
     */
    private void notifyUpgrade(int upgradeProgress) {
        handler.removeMessages(OTA_UPGRADE_TIMEOUT);
        handler.sendEmptyMessageDelayed(OTA_UPGRADE_TIMEOUT, UPGRADE_TIMEOUT_MS);

        OnBleUpgradeListener listener = upgradeListener;
        if (listener != null) {
            listener.onUpgrade(upgradeProgress);
        }
    }

    /**
     * An empty payload is only logged. Each non-empty payload goes to every listener in
     * registration order, taken from a copy of the list.
     */
    private void notifyDpReport(String data) {
        if (!TextUtils.isEmpty(data)) {
            synchronized (dpListeners) {
                ArrayList<BleNotifyListener> d = new ArrayList<>(dpListeners);
                for (BleNotifyListener listener : d) {
                    listener.onDpStatus(data);
                }
            }
        } else {
            L.e(TAG, "notifyDpStatusReport parse fault or listener is null." + data);
        }
    }

    /**
     * Skips only a null devId. It uploads the dv, pv and mv versions, and the outcome is only
     * logged, so a failure here does not affect the attempt.
     */
    private void updateFirmwareInfo() {
        if (pairInfo.devId == null) {
            return;
        }

        businessApi.updateDeviceVersion(pairInfo.devId, pairInfo.dv, pairInfo.pv, pairInfo.mv, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse error, Boolean bean, String url) {
                L.d(TAG, "firmwareUpgradeInfoUpdate onFailure code = " + error.getErrorCode() + ", msg = " + error.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bean, String url) {
                L.d(TAG, "firmwareUpgradeInfoUpdate isSuccess  = " + bean);
            }
        });
    }

    /**
     * Clears activated first, so a later failure of this device will not remove it through
     * unbindDevice. Either outcome binds the device to the current home and reports success. On
     * error the name falls back to "Device" and the bean comes from local storage.
     */
    private void queryDevice() {
        activated = false;
        ModuleBusiness.INSTANCE.queryDev(pairInfo.devId, new ITuyaDataCallback<DeviceBean>() {
            @Override
            public void onSuccess(DeviceBean result) {
                if (result != null) {
                    pairInfo.devName = result.name;
                }
                DeviceHomeStore.bindToHome(TuyaBleManager.INSTANCE.getHomeId(), pairInfo.devId);
                notifyConfigSuccess(result);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                pairInfo.devName = "Device";
                DeviceHomeStore.bindToHome(TuyaBleManager.INSTANCE.getHomeId(), pairInfo.devId);
                queryAndNotifySuccess();
            }
        });
    }

    /**
     * Removes the device from the cloud only while an activation from this attempt has not yet
     * reached success. activated is cleared first, so the removal runs at most once per
     * activation, and its result is only logged.
     */
    private void unbindDevice() {
        if (activated) {
            L.e(TAG, "need unbind device devId = " + pairInfo.devId);
            activated = false;
            ModuleBusiness.INSTANCE.removeDevice(pairInfo.devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    L.d(TAG, "unbind onError() called with: code = [" + code + "], error = [" + error + "]");
                }

                @Override
                public void onSuccess() {
                    L.d(TAG, "unbind onSuccess: ");
                }
            });
        }
    }

    /**
     * Common failure path: it drops the link, undoes any activation from this attempt, then
     * reports the code with its ErrorCodes description.
     */
    private void onConfigFailed(int code) {
        L.d(TAG, "onErrorPrint() called with: code = [" + code + "],msg = [" + ErrorCodes.describeCode(code)
                + "], disconnect address = " + pairInfo.address);
        BluetoothClientManager.getInstance().getClient().disconnect(pairInfo.address);
        unbindDevice();
        notifyConfigError(code, ErrorCodes.describeCode(code));
    }

    /**
     * Hook run once both notification subscriptions have succeeded.
     */
    abstract void requestDeviceInfo();

    /**
     * Cancels the connect timeout, marks FAILED, closes whichever statistics session configMode
     * selects, then tells listeners. On a direct connect, statistics get the original code but
     * listeners get CONNECT_DIRECTLY_ERROR with the original message; a timeout, for example,
     * reaches statistics as 111 and listeners as "206" with the timeout text. configError goes out
     * with the error and is then cleared.
     */
    private void notifyConfigError(int errorCode, String errorMsg) {
        L.e(TAG, "notifyConfigError  code = " + errorCode + ", msg = " + ErrorCodes.describeCode(errorCode) + ", listener size = " + connectListeners.size());
        handler.removeMessages(CONNECT_TIMEOUT);
        logOrder("onErrorPrint() called with: code = [" + errorCode + "], disconnect address = " + pairInfo.address);
        connectStatus.set(STATUS_CONFIG_FAILED);
        BleLogger.INSTANCE.log("_order_schedule_",
                "[CONN ERROR]uid =" + pairInfo.uuid + ",mac=" + pairInfo.address
                        + ",time=" + TimeFormatter.getCurrentTimeText()
                        + ",delta = [" + (System.currentTimeMillis() - connectStartTime) + "ms]"
                        + ", msg= " + ErrorCodes.describeCode(errorCode)
                        + ", isDirectly = " + pairInfo.directly);
        L.d("_order_schedule_",
                "[CONN ERROR]uid =" + pairInfo.uuid + ",mac=" + pairInfo.address
                        + ",time=" + TimeFormatter.getCurrentTimeText()
                        + ",delta = [" + (System.currentTimeMillis() - connectStartTime) + "ms]"
                        + ", msg= " + ErrorCodes.describeCode(errorCode)
                        + ", isDirectly = " + pairInfo.directly);
        if (configMode.get()) {
            BleConfigStatHelper.INSTANCE.configStatFail(pairInfo.uuid, pairInfo.productId, errorCode, errorMsg);
            configMode.set(false);
        } else {
            BleConnectStatHelper.INSTANCE.connectStatFail(pairInfo.uuid, pairInfo.productId, errorCode, errorMsg);
        }
        if (pairInfo.directly) {
            pairInfo.directly = false;
            errorCode = CONNECT_DIRECTLY_ERROR;
            logOrder("onErrorPrint() CONNECT_DIRECTLY_ERROR  raw msg = [" + errorMsg + "], disconnect address = " + pairInfo.address);
        }
        synchronized (connectListeners) {
            List<ConfigStateListener> d = new ArrayList<>(connectListeners);
            for (ConfigStateListener listener : d) {
                listener.onConfigError(pairInfo.devId, pairInfo.uuid, pairInfo.devName, String.valueOf(errorCode), errorMsg, configError);
                listener.onStatusChanged(pairInfo.uuid, "CONNECT_BREAK");
            }
            d.clear();
        }
        configError = null;
    }

    /**
     * Used for link loss outside a connect attempt. A loss before config finished fails the
     * attempt (CONNECT_DISCONNECT_ERROR). Otherwise an upgrade that is running is failed first,
     * and the state becomes FAILED, so isConfigSuccess and connectDevice see the link as gone.
     */
    private void notifyDisconnect() {
        L.d(TAG, "notifyDisconnect() called size = " + connectListeners.size());
        logOrder("notifyDisconnect() called size = " + connectListeners.size());
        if (connectStatus.get() == STATUS_CONFIG_ING) {
            onConfigFailed(ErrorCodes.CONNECT_DISCONNECT_ERROR);
            return;
        }
        handler.removeMessages(CONNECT_TIMEOUT);
        if (upgrading.get()) {
            handleUpgradeFail();
        }
        connectStatus.set(STATUS_CONFIG_FAILED);
        synchronized (connectListeners) {
            List<ConfigStateListener> d = new ArrayList<>(connectListeners);
            for (ConfigStateListener listener : d) {
                listener.onDisconnected(pairInfo.devId, pairInfo.uuid, pairInfo.devName, false);
                listener.onStatusChanged(pairInfo.uuid, "CONNECT_BREAK");
            }
            d.clear();
        }
    }

    /**
     * Sent once at the start of each connect attempt, from a copy of the listener list.
     */
    private void notifyConnecting() {
        synchronized (connectListeners) {
            ArrayList<ConfigStateListener> d = new ArrayList<>(connectListeners);
            for (ConfigStateListener listener : d) {
                listener.onStatusChanged(pairInfo.uuid, "CONNECTING");
            }
        }
    }

    /**
     * Checks every characteristic of every service, and a matching UUID sets its bit whatever
     * service holds it. For example, 2B10 with 2B11 gives 0x3 and proceeds; adding 2B24 gives 0xB,
     * which later enables the second subscription; 2B11 alone gives 0x2 and fails.
     */
    private void discoverServices(List<BleGattService> services) {
        L.d(TAG, "discoverServices...");
        serviceFlags = 0;
        for (BleGattService service : services) {
            final List<BleGattCharacter> characters = service.getCharacters();
            for (BleGattCharacter character : characters) {
                if (character.getUuid().equals(BleUuids.CHARACTERISTIC_2B10)) {
                    serviceFlags |= 0x1;
                } else if (character.getUuid().equals(BleUuids.CHARACTERISTIC_2B11)) {
                    serviceFlags |= 0x2;
                } else if (character.getUuid().equals(BleUuids.CHARACTERISTIC_2B12)) {
                    serviceFlags |= 0x4;
                } else if (character.getUuid().equals(BleUuids.CHARACTERISTIC_2B24)) {
                    serviceFlags |= 0x8;
                }
            }
        }
        // both the notify and the write characteristic are required
        if ((serviceFlags & 0x3) == 0x3) {
            L.d(TAG, "initRemoteDeviceData ... send CONNECT_DISCOVER_SERVICE");
            // The first subscription is posted 200 ms after discovery rather than run inside the
            // connect callback.
            handler.sendEmptyMessageDelayed(CONNECT_DISCOVER_SERVICE, 200);
        } else {
            L.d(TAG, "initRemoteDeviceData ... data error.");
            handler.sendEmptyMessage(CONNECT_DISCOVER_SERVICE_ERROR);
        }
    }

    /**
     * Its result arrives in dpNotifyResponse, which posts either the next step or
     * CONNECT_NOTIFY_RESPONSE_ERROR.
     */
    private void enableDataNotify() {
        BluetoothClientManager.getInstance().getClient().notify(pairInfo.address, BleUuids.SERVICE_1910_ALT, BleUuids.CHARACTERISTIC_2B10, dpNotifyResponse);
    }

    /**
     * Without 2B24 the second subscription is skipped, and the flow continues as if it had
     * succeeded.
     */
    private void enableResponseNotify() {
        if ((serviceFlags & 0x8) != 0) {
            BluetoothClientManager.getInstance().getClient().notify(pairInfo.address, BleUuids.SERVICE_1920_ALT, BleUuids.CHARACTERISTIC_2B24, otaNotifyResponse);
        } else {
            handler.sendEmptyMessage(CONNECT_REPORT_RESPONSE_SUCCESS);
        }
    }

    /**
     * Receives raw notification bytes from both subscriptions; the service and characteristic
     * UUIDs tell the sources apart.
     */
    abstract void onCharacteristicData(UUID service, UUID character, byte[] data);

    /**
     * Posts a result code from a network callback to the main-thread handler, so each registration
     * or activation outcome is handled in handleMessage rather than inside the callback.
     */
    private void getPackage(int code) {
        handler.sendEmptyMessage(code);
    }

    abstract void requestConfigMode();

    /**
     * A devId held in oldDevId is reused without a cloud call. Otherwise the device is registered
     * by uuid, hashed authKey, productId and address, and the returned devId becomes
     * pairInfo.devId before activation.
     */
    private void registerDevice() {
        if (!TextUtils.isEmpty(pairInfo.oldDevId)) {
            pairInfo.devId = pairInfo.oldDevId;
            getPackage(REGISTER_SUCCESS);
        } else {
            businessApi.registerDevice(pairInfo.uuid, MD5Util.md5AsBase64For16(pairInfo.authKey),
                    pairInfo.productId, pairInfo.address, new Business.ResultListener<BLERegisterBean>() {
                        @Override
                        public void onFailure(BusinessResponse error, BLERegisterBean bean, String url) {
                            L.d(TAG, "error msg " + error.getErrorMsg());
                            logOrder("[register]error msg " + error.getErrorMsg());
                            getPackage(REGISTER_FAILED);
                        }

                        @Override
                        public void onSuccess(BusinessResponse bizResponse, BLERegisterBean bean, String url) {
                            L.i(TAG, "onSuccess: mVirtualDevId = " + bean.getDevId());
                            logOrder("[register]onSuccess devId =  " + bean.getDevId());
                            pairInfo.devId = bean.getDevId();
                            getPackage(REGISTER_SUCCESS);
                        }
                    });
        }
    }

    /**
     * Activates devId with the hashed authKey, productId and versions. A NOT_EXISTS or
     * DEVICE_HAS_RESET_FACTORY failure while a reused oldDevId is set clears that id and restarts
     * registration, so the next pass gets a fresh devId. Any other failure ends the attempt with
     * ACTIVE_FAILED.
     */
    private void activateDevice() {
        L.d(TAG, "active() called mVirtualDevId = " + pairInfo.devId
                + ",productId = " + pairInfo.productId);
        configError = null;
        businessApi.activateDevice(pairInfo.devId, MD5Util.md5AsBase64For16(pairInfo.authKey),
                pairInfo.productId, pairInfo.pv, pairInfo.dv, new Business.ResultListener<BLEActiveBean>() {
                    @Override
                    public void onFailure(BusinessResponse error, BLEActiveBean bean, String url) {
                        L.d(TAG, "error code = " + error.getErrorCode() + "msg = " + error.getErrorMsg());
                        logOrder("[active]error msg " + error.getErrorMsg());
                        if (TextUtils.equals(error.getErrorCode(), "NOT_EXISTS") || TextUtils.equals(error.getErrorCode(), "DEVICE_HAS_RESET_FACTORY")) {
                            if (!TextUtils.isEmpty(pairInfo.oldDevId)) {
                                pairInfo.oldDevId = "";
                                getPackage(START_REGISTER);
                            } else {
                                getPackage(ACTIVE_FAILED);
                            }
                        } else {
                            getPackage(ACTIVE_FAILED);
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse bizResponse, BLEActiveBean bean, String url) {
                        // A successful reply can still report the device as bound elsewhere. Its
                        // details go into configError, and the attempt fails with
                        // DEVICE_ALREADY_BIND, which carries that bean to listeners.
                        if (TextUtils.equals(bean.getErrorCode(), "DEVICE_ALREADY_BIND") && !TextUtils.isEmpty(bean.getDevId())) {
                            configError = new ConfigErrorBean();
                            configError.devId = bean.getDevId();
                            configError.errorCode = bean.getErrorCode();
                            configError.errorMsg = bean.getErrorMsg();
                            configError.iconUrl = bean.getIconUrl();
                            configError.name = bean.getName();
                            getPackage(DEVICE_ALREADY_BIND);
                        } else {
                            String mLoginKey = bean.getLocalKey();
                            // Only the first 6 characters of the returned local key are kept as
                            // the login key.
                            mLoginKey = mLoginKey.substring(0, 6);
                            L.d(TAG, "active mLoginKey updated");
                            logOrder("[active] active mLoginKey updated");
                            pairInfo.loginKey = mLoginKey;
                            activated = true;
                            MeshLogUploader.logDevice(pairInfo.devId);
                            getPackage(ACTIVE_SUCCESS);
                        }
                    }
                });
    }

    abstract void requestActivation();

    /**
     * ACTION_OTA is ignored while an upgrade runs. Otherwise it arms a first watchdog of 30 000
     * ms, sets upgrading and switches the request queue to BLOCK before calling startOtaUpgrade.
     * The upgrade end handlers set the queue back to NORMAL.
     */
    private void dispatchAction(int action) {
        switch (action) {
            case ACTION_DEVICE_INFO:
                requestDeviceInfo();
                break;
            case ACTION_CONFIG_MODE:
                requestConfigMode();
                break;
            case ACTION_ACTIVATE:
                requestActivation();
                break;
            case ACTION_OTA:
                if (upgrading.get()) {
                    L.e(TAG, "already in ota ing");
                    return;
                }
                handler.sendEmptyMessageDelayed(OTA_UPGRADE_TIMEOUT, 2 * UPGRADE_TIMEOUT_MS);
                upgrading.set(true);
                requestQueue.setLevel(XRequest.Level.BLOCK);
                startOtaUpgrade();
                break;
        }
    }

    abstract void startOtaUpgrade();

    @Override
    public BLEDpResponseBean getLastDpResponse() {
        return dpManager.getAllDpResponse();
    }

    /**
     * Returns 0 at once, and the reading arrives later in the listener, which sees success as true
     * only for code 0. With a null listener the result is dropped.
     */
    @Override
    public int readRssi(final BleRssiListener listener) {
        BluetoothClientManager.getInstance().getClient().readRssi(pairInfo.address, new BleReadRssiResponse() {
            @Override
            public void onResponse(int code, Integer data) {
                onRssiResult(code, data);
            }

            public void onRssiResult(int code, Integer rssi) {
                if (listener != null) {
                    listener.onResult(code == 0, rssi);
                }
            }
        });
        return 0;
    }

    abstract int getUpgradeProgress();

    /**
     * Only logs the link state and never blocks a write.
     */
    @Override
    public void onBeforeWrite() {
        L.d(TAG, "checkStateLock: isConnected = " + isGattConnected());
    }

    /**
     * true means only that the write was handed to the client; its outcome reaches the queue
     * through onWriteResult. When it returns false (no address, a null UUID or the link down),
     * this method never calls onWriteResult.
     */
    @Override
    public boolean writePacketAcked(UUID service, final UUID character, final byte[] frame) {
        L.v(TAG, "writeFrame frame =[" + HexFormatter.toHexDashedString(frame) + "],character = " + character);
        if (TextUtils.isEmpty(pairInfo.address) || service == null || character == null) return false;
        if (!isGattConnected()) {
            return false;
        }
        BluetoothClientManager.getInstance().getClient().write(pairInfo.address,
                service, character, frame, new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        L.i(TAG, "onResponse: code = " + code);
                        logOrder("writeFrame frame =[" + HexFormatter.toHexDashedString(frame) + "] response code = " + code);
                        requestQueue.onWriteResult(code == 0);
                    }
                });
        return true;
    }

    /**
     * Same checks as writePacketAcked, but it uses writeNoRsp with retries and reports to the
     * queue only once, after a success or the last failed attempt.
     */
    @Override
    public boolean writePacket(final UUID service, final UUID character, final byte[] frame) {
        L.v(TAG, "writeFrameNoResponse frame =[" + HexFormatter.toHexDashedString(frame) + "],character = " + character);
        if (TextUtils.isEmpty(pairInfo.address) || service == null || character == null) return false;
        if (!isGattConnected()) {
            return false;
        }
        writeNoResponseWithRetry(0, service, character, frame);
        return true;
    }

    /**
     * retry counts earlier failures, and each failure with retry under 3 writes again. A frame is
     * therefore sent at most four times, at retry 0, 1, 2 and 3, and a failure at 3 reports false
     * to the queue.
     */
    private void writeNoResponseWithRetry(final int retry, final UUID service, final UUID character, final byte[] frame) {
        BluetoothClientManager.getInstance().getClient().writeNoRsp(pairInfo.address,
                service, character, frame, new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        L.i(TAG, "onResponse: code = " + code);
                        if (code == 0) {
                            requestQueue.onWriteResult(true);
                        } else if (retry < 3) {
                            L.e(TAG, "writeNoResponse() called with: retry = [" + retry + "], service = [" + service + "], character = [" + character + "], frame = [" + HexFormatter.toHexDashedString(frame) + "]");
                            writeNoResponseWithRetry(retry + 1, service, character, frame);
                        } else {
                            requestQueue.onWriteResult(false);
                        }
                    }
                });
    }


    /**
     * Log lines are keyed by pairInfo.address, so each device's lines stay apart.
     */
    void logOrder(String log) {
        BleLogger.INSTANCE.log(pairInfo.address, log);
    }

    /**
     * Same keying by address, through the upgrade log.
     */
    void logOta(String log) {
        BleLogger.INSTANCE.logOta(pairInfo.address, log);
    }

}
