/*
 * Coordinates BLE connection and pairing for many devices and keeps one DpHandler controller per
 * device uuid. Devices to reach are collected as targets from three sources: a JSON list of
 * devIds, a retry after error code 206, or the existing controllers once Bluetooth is switched on.
 * scanOrMatch then starts a scan, and matchScanResultAndTask turns each target whose uuid appears
 * in the bound scan list into a ConnectTask. Tasks wait in taskQueue, and startNextTask starts the
 * head only while no controller is configuring. Controllers report back through configCallback,
 * which notifies the per-uuid listeners, advances the queue and rescans. The public methods find a
 * controller by uuid or devId and pass dps, OTA, unbind, reset, RSSI and data-channel calls to it.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.ble.core.bean.BLEDpBean;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.bean.BLEScanDevBean;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.sdk.ble.core.connect.bean.ConnectTask;
import com.tuya.sdk.ble.core.connect.bean.TargetDeviceBean;
import com.tuya.sdk.ble.core.manager.DeviceScanCache;
import com.tuya.sdk.ble.core.utils.DataKV;
import com.tuya.sdk.blelib.connect.listener.BluetoothStateListener;
import com.tuya.smart.android.ble.api.BleConnectStatusListener;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.ConfigErrorBean;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.ITuyaBleConfigListener;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BleConnectManager {
    private static final String LOG_TAG = "tyble_ConnectManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile BleConnectManager instance;

    /**
     * Creating the instance also runs the constructor, which registers the Bluetooth state
     * listener and the scan-cache listener, so the first call wires this manager into both.
     */
    public static BleConnectManager getInstance() {
        if (instance == null) {
            synchronized (BleConnectManager.class) {
                if (instance == null) {
                    instance = new BleConnectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reacts only when Bluetooth is switched on: it rebuilds the target list from the existing
     * controllers and rescans. Switching Bluetooth off does nothing here.
     */
    private final BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            L.d(LOG_TAG, "onBluetoothStateChanged() called with: openOrClosed = [" + openOrClosed + "]");
            if (openOrClosed) {
                requeueControllerDevices();
            }
        }
    };

    /**
     * One callback shared by every controller this manager creates, since startTask adds it to
     * each new controller. Each event carries the uuid that selects which listener gets notified.
     */
    private ConfigStateListener configCallback = new ConfigStateListener() {
        @Override
        public void onStatusChanged(String uuid, String deviceName) {
            // Events without a uuid are dropped, because the status listeners are keyed by uuid.
            if (!TextUtils.isEmpty(uuid)) {
                BleConnectStatusListener listener = connectStatusListeners.get(uuid);
                if (listener != null) {
                    listener.onConnectStatusChanged(uuid, deviceName);
                }
            }
        }

        @Override
        public void onConfigSuccess(String uuid, DeviceBean deviceBean) {
            L.d(LOG_TAG, "onConfigSuccess() called with: devId = [" + (deviceBean == null ? "null" : deviceBean.getDevId()) + "], uuid = [" + uuid + "], devName = [" + (deviceBean != null ? deviceBean.getName() : "null") + "]");
            // 重置扫描数据
            BleScanCacheManager.getInstance().updateCacheAfterBind(uuid);
            // 成功的 移除队列
            removeTargetByUuid(uuid);

            // The config listener is removed even when deviceBean is null, but onSuccess is called
            // only with a non-null bean, so for a null bean the removed listener is not called.
            ITuyaBleConfigListener remove = configListeners.remove(uuid);

            if (deviceBean != null) {
                BleEventSender.sendEvent(deviceBean.getDevId(), true);
                if (remove != null) {
                    remove.onSuccess(deviceBean);
                }
            }
            if (deviceBean != null) {
                MeshLogUploader.logBluetoothState(deviceBean.getDevId(), true);
            }
            //匹配成功 start next task
            startNext();
            // Runs after the queue has been advanced, so any remaining targets get a new scan and
            // match. scanOrMatch does nothing if startNext has just put a controller into
            // configuring.
            scanOrMatch();

        }

        @Override
        public void onConfigError(String devId, String uuid, String devName, String errorCode, String errorMsg, ConfigErrorBean configErrorBean) {
            L.e(LOG_TAG, "onError() called with: devId = [" + devId + "], uuid = [" + uuid + "], devName = [" + devName + "], errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
            BleEventSender.sendEvent(devId, false);
            //匹配失败 start next task
            startNext();

            // Error code 206 is the one case that re-adds the device as a target through
            // retryConnectTask, which calls scanOrMatch itself when the device qualifies. Every
            // other code logs the failure and rescans for the remaining targets.
            if (TextUtils.equals(errorCode, String.valueOf(206))) {
                retryConnectTask(devId);
            } else {
                if (!TextUtils.isEmpty(devId)) {
                    MeshLogUploader.logBluetoothState(devId, false);
                }
                scanOrMatch();
            }
            // The listener is notified last, after the queue and scan have moved on, and it is
            // removed so it fires at most once for each put in startConfig.
            ITuyaBleConfigListener remove = configListeners.remove(uuid);
            if (remove != null) {
                remove.onFail(errorCode, errorMsg, configErrorBean);
            }
        }

        @Override
        public void onDisconnected(String devId, String uuid, String devName, boolean isOtaOver) {
            // A disconnect is handled like a failed attempt: the queue and scan advance, and the
            // waiting config listener, if there is one, gets onFail with code "error".
            L.e(LOG_TAG, "mConfigListener onDisConnect devId " + devId + " isOtaOver:" + isOtaOver);
            BleEventSender.sendEvent(devId, false);
            if (!TextUtils.isEmpty(devId)) {
                MeshLogUploader.logBluetoothState(devId, false);
            }

            startNext();

            scanOrMatch();

            ITuyaBleConfigListener remove = configListeners.remove(uuid);
            if (remove != null) {
                remove.onFail("error", "disconnect ", null);
            }
        }

    };

    /**
     * First-in-first-out list of tasks that are ready to connect. It holds at most one entry per
     * uuid because enqueueTask merges duplicates, and only startNextTask takes entries out.
     */
    private List<ConnectTask> taskQueue = new ArrayList<>();

    /**
     * Devices that are wanted but not yet seen in a scan. addTargetDevice keeps one entry per
     * uuid, and matchScanResultAndTask removes the entries it matches.
     */
    private List<TargetDeviceBean> targetDevices = new ArrayList<>();


    /**
     * One controller per uuid. Entries are created in startTask, dropped there when the device
     * type changes, and also removed by stopDevice and closeDevice.
     */
    private Map<String /* uuid */, DpHandler> controllers = new ConcurrentHashMap<>();

    /**
     * One-shot listeners registered by startConfig. Each is removed when its attempt succeeds,
     * fails or disconnects.
     */
    private Map<String /* uuid */, ITuyaBleConfigListener> configListeners = new ConcurrentHashMap<>();

    /**
     * Listeners that receive every onStatusChanged event for their uuid until
     * unregisterConnectStatusListener removes them.
     */
    private Map<String /* uuid */, BleConnectStatusListener> connectStatusListeners = new ConcurrentHashMap<>();

    private BleConnectManager() {
        BluetoothClientManager.getInstance().getClient().registerBluetoothStateListener(bluetoothStateListener);
        // When the bound-device scan list changes, the targets are matched against it. Changes to
        // the unbound list are ignored here.
        BleScanCacheManager.getInstance().setListener(new BleScanCacheManager.ScanListener() {
            @Override
            public void onBindDeviceChanged() {
                L.i(LOG_TAG, "onBindDeviceListUpdate: ");
                // 扫描后更新
                matchScanResultAndTask();
            }

            @Override
            public void onUnbindDeviceChanged() {
            }
        });
    }

    /**
     * Removes every target with this uuid, not only the first. It removes through the iterator,
     * which is what allows removal while the loop runs.
     */
    private void removeTargetByUuid(String uuid) {
        for (Iterator<TargetDeviceBean> iterator = targetDevices.iterator(); iterator.hasNext(); ) {
            TargetDeviceBean next = iterator.next();
            if (TextUtils.equals(next.uuid, uuid)) {
                iterator.remove();
                L.e(LOG_TAG, "remove same UUID = " + uuid);
            }
        }
        L.d(LOG_TAG, "removeSameTask: mScanTargetList size= " + targetDevices.size());
    }

    /**
     * Pairs each scanned bound device with the targets that have the same uuid. Example: with
     * targets A and B and a scan holding only B's uuid, B becomes a ConnectTask built from the
     * scan's address and device type plus the target's key, productId, devId and name. A stays a
     * target, scanning stops and the queue is advanced.
     */
    private void matchScanResultAndTask() {
        List<BLEScanDevBean> configDevBeenList = DeviceScanCache.INSTANCE.mBindDeviceList;
        L.d(LOG_TAG, "matchScanResultAndTask() called configDevBeenList= " + configDevBeenList.size());
        // An empty scan list leaves the targets and any running scan untouched.
        if (configDevBeenList.size() == 0) {
            return;
        }
        List<TargetDeviceBean> needRemoveList = new ArrayList<>();
        for (BLEScanDevBean bleScanDevBean : configDevBeenList) {
            L.i(LOG_TAG, "mac: " + bleScanDevBean.address + "，isBind = " + bleScanDevBean.isBind);
            BleLogger.logger.log("connect_info", "matchScanResultAndTask mac: " + bleScanDevBean.address + "，isBind = " + bleScanDevBean.isBind);
            // 是否可绑定
            for (TargetDeviceBean targetDeviceBean : targetDevices) {
                if (TextUtils.equals(bleScanDevBean.devUuId, targetDeviceBean.uuid)) {
                    // 组装 task
                    ConnectTask connectTask = new ConnectTask();
                    connectTask.uuid = targetDeviceBean.uuid;
                    connectTask.localKey = targetDeviceBean.localKey;
                    connectTask.productId = targetDeviceBean.productId;
                    connectTask.devId = targetDeviceBean.devId;
                    connectTask.deviceType = bleScanDevBean.deviceType;
                    connectTask.deviceName = targetDeviceBean.deviceName;
                    // The matched target's productId is written back into the cached scan bean as
                    // well.
                    bleScanDevBean.productId = targetDeviceBean.productId;
                    connectTask.address = bleScanDevBean.address;
                    // Reset and sub-device-bind types are never cached, so they always go through
                    // a scan before connecting. Every other type stores "type#address" so
                    // addConnectTask can start it later without scanning.
                    if (connectTask.deviceType != BleCategory.CATEGORY_SINGLE_RESET && connectTask.deviceType != BleCategory.CATEGORY_SUB_DEVICE_BIND) {
                        //缓存信息，用于uncloud controller 启动使用
                        DataKV.INSTANCE.saveV(connectTask.uuid, connectTask.deviceType + "#" + connectTask.address);
                    }
                    enqueueTask(connectTask);
                    // Matches are collected here and removed after the loops, because removing
                    // from targetDevices while iterating over it would throw
                    // ConcurrentModificationException.
                    needRemoveList.add(targetDeviceBean);
                }
            }
        }
        L.d(LOG_TAG, "matchScanResultAndTask() called  matchList = " + needRemoveList.size());
        if (!needRemoveList.isEmpty()) {
            // Scanning stops only when at least one target matched, and the queue is advanced once
            // for the whole batch.
            BleScanCacheManager.getInstance().stopScan();
            targetDevices.removeAll(needRemoveList);
            L.i(LOG_TAG, "remind mTargetDevice.isEmpty = " + targetDevices.isEmpty());
            startNextTask();
        }
    }
    /**
     * Needs both pending targets and no configuring controller. It then starts a scan and also
     * matches at once against any bound devices already cached.
     */
    private void scanOrMatch() {
        L.d(LOG_TAG, "scanOrMatch " + targetDevices.size() + ",isInConfig = " + isInConfig() + ", json = " + ListFormatter.formatList(targetDevices));
        // 首先开始网络扫描&匹配
        if (!targetDevices.isEmpty() && !isInConfig()) {
            BleScanCacheManager.getInstance().startScan();
            matchScanResultAndTask();
        }
    }

    /**
     * Drops all pending targets and stops scanning. Tasks already in taskQueue and the existing
     * controllers are left as they are.
     */
    public void notifyNoneForScan() {
        L.e(LOG_TAG, "!!!!!notifyNoneForScan: " + targetDevices.size());
        targetDevices.clear();
        BleScanCacheManager.getInstance().stopScan();
    }

    private void startNext() {
        L.e(LOG_TAG, "startNext");
        startNextTask();
    }

    /**
     * Deduplicates by uuid. A new uuid is appended; an existing one is updated in place and keeps
     * its position in the queue. devId and directly are not among the copied fields, so the queued
     * entry keeps its earlier values for them.
     */
    private void enqueueTask(ConnectTask connectTask) {
        ConnectTask item = null;
        for (ConnectTask task : taskQueue) {
            if (TextUtils.equals(task.uuid, connectTask.uuid)) {
                item = task;
                break;
            }
        }
        if (item == null) {
            L.d(LOG_TAG, "add a task= " + connectTask);
            taskQueue.add(connectTask); // 还不在队列，直接添加
        } else { // 已经在队列里了，更新
            item.uuid = connectTask.uuid;
            item.localKey = connectTask.localKey;
            item.productId = connectTask.productId;
            item.deviceType = connectTask.deviceType;
            item.address = connectTask.address;
            item.params = connectTask.params;
            item.deviceName = connectTask.deviceName;
            L.e(LOG_TAG, "add task fail task = " + connectTask);
        }
    }

    /**
     * 从队列里取出任务，开始发任务
     */
    private void startNextTask() {
        if (taskQueue.isEmpty()) {
            L.d(LOG_TAG, "queue is empty.");
            return;
        }
        // While any controller is configuring, the task stays at the head of the queue. It is
        // started later, when a config callback calls startNext.
        if (isInConfig()) {
            L.d(LOG_TAG, "is config ing.");
            return;
        }
        // Taking index 0 gives first-in-first-out order.
        ConnectTask task = taskQueue.remove(0);
        startTask(task);
    }

    /**
     * A controller whose device type differs from the task's type is discarded and recreated by
     * DpHandlerFactory for the new type.
     */
    private synchronized void startTask(ConnectTask task) {
        L.d(LOG_TAG, "startTask() called with: task = [" + task + "]");
        BleLogger.logger.log("connect_info", "startTask() called with: task = [" + task + "]");
        DpHandler controller = getControllerByUuid(task.uuid);
        // 类型不一致时重新创建 controller
        if (controller != null && controller.getDeviceType() != task.deviceType) {
            controllers.remove(task.uuid);
            controller = null;
        }
        if (controller == null) { // 如果 controller = null，就去创建controller
            controller = DpHandlerFactory.createHandler(task.deviceType);
            L.d(LOG_TAG, "startTask new a controller =  " + task);
            // New controllers get configCallback so their results flow back into the queue and
            // listener handling.
            controller.addConnectListener(configCallback);
            controllers.put(task.uuid, controller);
        } else if (controller.getDeviceType() == BleCategory.CATEGORY_SINGLE_RESET || controller.getDeviceType() == BleCategory.CATEGORY_SUB_DEVICE_BIND || !controller.isConfigSuccess()) {
            // 未配对或特殊类型，继续用现有 controller 启动
        } else {
            // 已配对，跳过并继续下一个
            startNext();
            // Returning here skips bindDevice and connectDevice, so a controller that is already
            // paired and is neither single-reset nor sub-device-bind is not connected again.
            return;
        }
        // Binding comes before connecting, so the controller holds this task's data when
        // connectDevice runs.
        controller.bindDevice(task.directly, task.address, task.deviceType, task.localKey, task.devId, task.uuid, task.productId, task.deviceName, task.params);
        controller.connectDevice();
    }

    /**
     * Returns true as soon as one controller reports configuring. This is the gate that keeps the
     * queue and scanning from starting a second pairing.
     */
    private boolean isInConfig() {
        for (DpHandler controller : controllers.values()) {
            if (controller.isConfiguring()) {
                return true;
            }
        }
        return false;
    }

    private DpHandler getControllerByUuid(String uuid) {
        return controllers.get(uuid);
    }

    /**
     * Searches the controllers one by one and returns the first with an equal devId, or null if
     * none matches.
     */
    private DpHandler getControllerByDevId(String devId) {
        for (DpHandler controller : controllers.values()) {
            if (TextUtils.equals(controller.getDevId(), devId)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Re-adds a device as a scan target after error 206, using the same filters as addConnectTask.
     * It needs a cached DeviceBean with a product bean and Bluetooth, and a device that also has
     * Wi-Fi is skipped while online. Unlike addConnectTask, it does not check for an existing
     * controller.
     */
    private void retryConnectTask(String devId) {
        DeviceBean dev = ModuleBusiness.INSTANCE.getDeviceBean(devId);
        if (dev != null && dev.getProductBean() != null && dev.isBluetooth()) {
            if (dev.getProductBean().hasWifi()) {
                if (dev.getIsOnline()) {
                    L.e(LOG_TAG, "cacheConnectTask: name = " + dev.getName() + ", devId = " + devId);
                    return;
                }
            }
            TargetDeviceBean targetDeviceBean = new TargetDeviceBean();
            String localKey = dev.localKey;
            // Only the first 6 characters of the local key are kept: "abcdefgh" becomes "abcdef",
            // while a shorter or null key is used as it is.
            if (localKey != null && localKey.length() >= 6) {
                localKey = localKey.substring(0, 6);
            }
            targetDeviceBean.devId = dev.devId;
            targetDeviceBean.localKey = localKey;
            targetDeviceBean.productId = dev.productId;
            targetDeviceBean.uuid = dev.uuid;
            targetDeviceBean.deviceName = dev.name;
            addTargetDevice(targetDeviceBean);
            scanOrMatch();
        }
    }

    /**
     * 将设备加入待扫描队列；有缓存地址的设备直接启动任务
     *
     * @param idJson devId集合
     */
    public void addConnectTask(String idJson) {
        L.d(LOG_TAG, "addConnectTask() called with: idJson = [" + idJson + "]");
        // Each call replaces the pending targets, so devices from an earlier call that were not
        // yet matched are dropped.
        targetDevices.clear();
        BleLogger.logger.log("connect_info", "addConnectTask() called with: idJson = [" + idJson + "]");
        // Expects a JSON array of devId strings, for example ["id1","id2"], parsed with fastjson.
        List<String> idList = JSONArray.parseArray(idJson, String.class);

        for (String devId : idList) {
            DeviceBean dev = ModuleBusiness.INSTANCE.getDeviceBean(devId);
            if (dev == null || dev.getProductBean() == null || !dev.isBluetooth()) {
                continue;
            }
            if (dev.getProductBean().hasWifi()) {
                if (dev.getIsOnline()) {
                    L.e(LOG_TAG, "addConnectTask: name = " + dev.getName() + ", devId = " + devId);
                    BleLogger.logger.log("connect_info", "addConnectTask: name = " + dev.getName() + ", devId = " + devId);
                    continue;
                }
            }

            // A controller that is configuring or already paired means the device is already being
            // handled, so no target or task is created for it.
            DpHandler controller = getControllerByUuid(dev.getUuid());
            // 说明在配网中或者已配网成功
            if (controller != null) {
                if (controller.isConfiguring() || controller.isConfigSuccess()) {
                    L.e(LOG_TAG, "addConnectTask: already ====================in pairing or paired ");
                    BleLogger.logger.log("connect_info", "addConnectTask: already ===================in pairing or paired ");
                    continue;
                }
            }
            TargetDeviceBean targetDeviceBean = new TargetDeviceBean();
            String localKey = dev.localKey;
            if (localKey != null && localKey.length() >= 6) {
                localKey = localKey.substring(0, 6);
            }
            targetDeviceBean.devId = dev.devId;
            targetDeviceBean.localKey = localKey;
            targetDeviceBean.productId = dev.productId;
            targetDeviceBean.uuid = dev.uuid;
            targetDeviceBean.deviceName = dev.name;

            // A cached value has the form type#address, as written by matchScanResultAndTask or
            // startScanTask. The empty default means nothing was cached.
            String cacheValue = DataKV.INSTANCE.getV(targetDeviceBean.uuid, "");
            L.e(LOG_TAG, "addConnectTask: cacheValue " + cacheValue);
            int cacheDeviceType = -1;
            String cacheAddress = null;
            if (!TextUtils.isEmpty(cacheValue)) {
                try {
                    // Example: "3#AA:BB:CC:DD:EE:FF" splits into two parts, giving type 3 and that
                    // address. Any other number of parts, or a type that is not numeric, leaves
                    // the type at -1 and the address null.
                    String[] split = cacheValue.split("#");
                    if (split.length == 2) {
                        cacheDeviceType = Integer.parseInt(split[0]);
                        cacheAddress = split[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Without a usable cache entry, the device waits for a scan as a target.
            if (TextUtils.isEmpty(cacheAddress) || cacheDeviceType == -1) {
                addTargetDevice(targetDeviceBean);
            } else {
                // 缓存存在，使用cache启动相关业务
                L.e(LOG_TAG, "use cache data");
                ConnectTask connectTask = new ConnectTask();
                connectTask.uuid = targetDeviceBean.uuid;
                connectTask.localKey = targetDeviceBean.localKey;
                connectTask.productId = targetDeviceBean.productId;
                connectTask.devId = targetDeviceBean.devId;
                connectTask.deviceType = cacheDeviceType;
                connectTask.deviceName = targetDeviceBean.deviceName;
                connectTask.address = cacheAddress;
                // directly is set here and nowhere else in this class. The task goes straight to
                // startTask, bypassing taskQueue and its isInConfig check.
                connectTask.directly = true;
                startTask(connectTask);
            }
        }

        // Runs once after the loop, so a single scan covers every device that was added as a
        // target.
        scanOrMatch();
    }

    /**
     * Rebuilds the targets from every controller that has a devId, using the same DeviceBean and
     * online filters as addConnectTask. Paired controllers are filtered out later, when startTask
     * skips them.
     */
    private void requeueControllerDevices() {
        L.d(LOG_TAG, "cacheConnectTask() called with: idList = []");
        targetDevices.clear();
        for (DpHandler controller : controllers.values()) {
            if (TextUtils.isEmpty(controller.getDevId())) {
                continue;
            }
            L.e(LOG_TAG, "cacheConnectTask: controller " + controller.getDevId());
            String devId = controller.getDevId();
            DeviceBean dev = ModuleBusiness.INSTANCE.getDeviceBean(devId);
            if (dev == null || dev.getProductBean() == null || !dev.isBluetooth()) {
                continue;
            }
            if (dev.getProductBean().hasWifi()) {
                if (dev.getIsOnline()) {
                    L.e(LOG_TAG, "cacheConnectTask: name = " + dev.getName() + ", devId = " + devId);
                    continue;
                }
            }
            TargetDeviceBean targetDeviceBean = new TargetDeviceBean();
            String localKey = dev.localKey;
            if (localKey != null && localKey.length() >= 6) {
                localKey = localKey.substring(0, 6);
            }
            targetDeviceBean.devId = dev.devId;
            targetDeviceBean.localKey = localKey;
            targetDeviceBean.productId = dev.productId;
            targetDeviceBean.uuid = dev.uuid;
            targetDeviceBean.deviceName = dev.name;
            addTargetDevice(targetDeviceBean);
        }

        scanOrMatch();
    }

    /**
     * Replaces any existing target with the same uuid, so the newest data wins and the entry moves
     * to the end of the list.
     */
    private void addTargetDevice(TargetDeviceBean targetDeviceBean) {
        for (Iterator<TargetDeviceBean> iterator = targetDevices.iterator(); iterator.hasNext(); ) {
            TargetDeviceBean next = iterator.next();
            if (TextUtils.equals(next.uuid, targetDeviceBean.uuid)) {
                iterator.remove();
            }
        }
        targetDevices.add(targetDeviceBean);
    }

    /**
     * Starts pairing for a device that is already in the unbound scan cache, so callers must scan
     * first. If the uuid is not found, the listener gets onFail at once with an empty code and no
     * task is created.
     */
    public void startConfig(String uuid, Map<String, Object> params, ITuyaBleConfigListener listener) {
        List<BLEScanDevBean> tmp = DeviceScanCache.INSTANCE.mUnbindDeviceList;
        BLEScanDevBean devBean = null;
        for (BLEScanDevBean bleScanDevBean : tmp) {
            if (TextUtils.equals(uuid, bleScanDevBean.devUuId)) {
                devBean = bleScanDevBean;
                break;
            }
        }
        // 扫描到了 直接配网
        if (devBean != null) {
            if (listener != null) {
                // The listener is stored only when it is non-null and the device was found, so
                // configCallback can later find it by uuid.
                configListeners.put(uuid, listener);
            }
            startScanTask(devBean, params);
        } else {
            if (listener != null) {
                listener.onFail("", "device not found,need scan before config", null);
            }
        }
    }

    /**
     * Returns 1 only when the uuid is in the unbound scan cache and flagged support5G. An unknown
     * uuid gives 0, the same as no support.
     */
    public int getSupport5G(String uuid) {
        List<BLEScanDevBean> tmp = DeviceScanCache.INSTANCE.mUnbindDeviceList;
        BLEScanDevBean bleScanDevBean = null;
        for (BLEScanDevBean devBean : tmp) {
            if (TextUtils.equals(uuid, devBean.devUuId)) {
                bleScanDevBean = devBean;
                break;
            }
        }
        if (bleScanDevBean == null) {
            return 0;
        }
        return (bleScanDevBean.support5G) ? 1 : 0;

    }

    /**
     * Only cancels the config of an existing controller; the controller stays in the map and
     * taskQueue is unchanged.
     */
    public void stopConfig(String uuid) {
        L.e(LOG_TAG, "stopConfig: uuid" + uuid);
        if(TextUtils.isEmpty(uuid)){
            return;
        }
        DpHandler controller = getControllerByUuid(uuid);
        if (controller == null) {
            return;
        }
        controller.cancelConfig();
    }

    /**
     * Builds a task from scan data alone, so localKey and devId are not filled in. Like
     * matchScanResultAndTask, it caches type#address except for the single-reset and
     * sub-device-bind types, and it stops scanning only after startTask.
     */
    private void startScanTask(BLEScanDevBean scanDeviceBean, Map<String, Object> params) {
        // 组装 task
        ConnectTask connectTask = new ConnectTask();
        connectTask.uuid = scanDeviceBean.devUuId;
        connectTask.productId = scanDeviceBean.productId;
        connectTask.deviceType = scanDeviceBean.deviceType;
        connectTask.address = scanDeviceBean.address;
        connectTask.deviceName = scanDeviceBean.deviceName;
        connectTask.params = params;
        if (scanDeviceBean.deviceType != BleCategory.CATEGORY_SINGLE_RESET && scanDeviceBean.deviceType != BleCategory.CATEGORY_SUB_DEVICE_BIND) {
            //缓存信息，用于uncloud controller 启动使用
            DataKV.INSTANCE.saveV(connectTask.uuid, connectTask.deviceType + "#" + connectTask.address);
        }

        // 进行配网
        startTask(connectTask);
        // 停止扫描
        BleScanCacheManager.getInstance().stopScanKeepCache();
    }


    /**
     * Returns false for an empty uuid or when no controller exists, and true once the dps are
     * handed to the controller. The send result arrives through callback.
     */
    public boolean publishDps(String virtualDevId, String dps, String uuid, final IResultCallback callback) {
        L.d(LOG_TAG, "publishDps dps " + dps + " uuid " + uuid + " virtualDevId " + virtualDevId);
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        DpHandler controller = getControllerByUuid(uuid);
        if (controller != null) {
            controller.sendDps(virtualDevId, dps, callback);
            return true;
        }
        return false;
    }

    /**
     * The controller is removed right after unbind is requested, without waiting for callback, so
     * later lookups for this uuid find no controller whatever the callback reports.
     */
    public boolean stopDevice(String uuid, final IResultCallback callback) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        final DpHandler controller = getControllerByUuid(uuid);
        if (controller == null) {
            return false;
        }
        controller.unbind(callback);
        controllers.remove(uuid);
        return true;
    }

    /**
     * Same flow as stopDevice, but it asks the controller for resetFactory instead of unbind
     * before removing it.
     */
    public boolean closeDevice(String uuid, final IResultCallback callback) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        final DpHandler controller = getControllerByUuid(uuid);
        if (controller == null) {
            return false;
        }
        controller.resetFactory(callback);
        controllers.remove(uuid);
        return true;
    }

    /**
     * Starts OTA on the uuid's controller. Returns false only when the uuid is empty or no
     * controller exists.
     */
    public boolean upgradeDevice(String uuid, int type, String version, String filePath, OnBleUpgradeListener listener) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        final DpHandler controller = getControllerByUuid(uuid);
        if (controller == null) {
            return false;
        }
        controller.startOta(filePath, type, version, listener);
        return true;
    }

    /**
     * With a known controller this calls connectDevice on it; otherwise the devId is passed to a
     * new DeviceDataCache through init(devId, null).
     */
    public void connect(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        DpHandler controllerByDevId = getControllerByDevId(devId);
        if (controllerByDevId == null) {
            DeviceDataCache dc = new DeviceDataCache();
            dc.init(devId, null);
        } else {
            controllerByDevId.connectDevice();
        }
    }

    /**
     * Maps controller state to a code: 10 when there is no controller or it is neither paired nor
     * configuring, 12 when config succeeded, 11 when configuring. Success is tested first, so a
     * controller reporting both states gives 12.
     */
    public int getConnectStatus(String devId) {
        DpHandler controller = getControllerByDevId(devId);
        if (controller == null) {
            return 10;
        }
        if (controller.isConfigSuccess()) {
            return 12;
        }
        if (controller.isConfiguring()) {
            return 11;
        }
        return 10;
    }

    /**
     * Replaces any listener already registered for this uuid.
     */
    public void registerConnectStatusListener(String uuid, BleConnectStatusListener listener) {
        connectStatusListeners.put(uuid, listener);
    }

    public void unregisterConnectStatusListener(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            connectStatusListeners.remove(uuid);
        }
    }


    /**
     * Type "start" adds dcl to the controller and "stop" clears its state. Any other type fails
     * with 257, and an unknown devId fails with 256.
     */
    public void controlDataChannel(String devId, String type, DataChannelListener dcl) {
        DpHandler controllerBydevId = getControllerByDevId(devId);
        if (controllerBydevId != null) {
            if (TextUtils.equals(type, "start")) {
                controllerBydevId.addDataChannelListener(dcl);
            } else if (TextUtils.equals(type, "stop")) {
                controllerBydevId.clearState();
            } else {
                dcl.onFail(257, "ERROR_DC_PARAM");
            }
        } else {
            dcl.onFail(256, "ERROR_DC_INIT");
        }
    }

    /**
     * Returns the controller's readRssi result, or -1 when no controller has this devId.
     */
    public int readRssi(String devId, BleRssiListener bleRssiListener) {
        DpHandler controllerBydevId = getControllerByDevId(devId);
        if (controllerBydevId != null) {
            return controllerBydevId.readRssi(bleRssiListener);
        } else {
            return -1;
        }
    }

    /**
     * Returns false when the uuid is empty or has no controller, and in that case the listener is
     * not kept for a controller created later.
     */
    public boolean addDeviceListener(String uuid, BleNotifyListener deviceListener) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        DpHandler controller = getControllerByUuid(uuid);
        if (controller != null) {
            controller.addDpListener(deviceListener);
            return true;
        }
        return false;
    }

    public void removeDeviceListener(String uuid, BleNotifyListener deviceListener) {
        DpHandler controller = getControllerByUuid(uuid);
        if (controller != null) {
            controller.removeDpListener(deviceListener);
        }
    }

    /**
     * Builds the panel's initial dps as JSON: the DeviceBean's dps overlaid with the last dps
     * reported to the controller. With neither available, the result is "{}".
     */
    public String getPanelInitDpsJson(String devId) {
        DeviceBean deviceBean = ModuleBusiness.INSTANCE.getDeviceBean(devId);
        L.d(LOG_TAG, "getPanelInitDpsPanel() called with: devId = [" + devId + "]" + deviceBean);
        List<BLEDpBean> list = getCachedDpList(devId);
        Map<String, Object> values = packageDps(list, deviceBean);
        return JSONObject.toJSONString(values);
    }

    /**
     * Starts from the bean's dps and puts each reported dp under its id as a string, overwriting
     * earlier values. Example: bean dps {"1":true} with reported dp 1=false and dp 2=5 give
     * {"1":false,"2":5}. Values go into the map returned by getDps when there is one.
     */
    private Map<String, Object> packageDps(List<BLEDpBean> dpList, DeviceBean bean) {
        Map<String, Object> dps = null;
        Map<String, SchemaBean> schemaMap = null;
        if (bean != null) {
            dps = bean.getDps();
            schemaMap = bean.getSchemaMap();
        }

        if (dpList == null) {
            dpList = new ArrayList<>();
        }

        if (dps == null) {
            dps = new HashMap<>();
        }

        if (schemaMap == null) {
            schemaMap = new HashMap<>();
        }

        // This loop only logs the cached values; dpValue is not used.
        for (Map.Entry<String, Object> entry : dps.entrySet()) {
            String dpId = entry.getKey();
            Object dpValue = entry.getValue();
            L.i(LOG_TAG, "caches packageDpValue:  per  {\"" + dpId + "\":" + entry.getValue() + "}");
        }
        for (BLEDpBean bleDpBean : dpList) {
            Object value = null;
            // Type 4 values are resolved by getDpValueEnum with the schema entry for the dp id, or
            // null when no entry exists. Every other type uses getDpValueExceptEnum.
            if (bleDpBean.getType() == 4) {
                SchemaBean schemaBean = schemaMap.get(String.valueOf(bleDpBean.getId()));
                value = bleDpBean.getDpValueEnum(schemaBean);
            } else {
                value = bleDpBean.getDpValueExceptEnum();
            }
            dps.put(String.valueOf(bleDpBean.getId()), value);
            L.i(LOG_TAG, "-----device update packageDpValue:  per  {\"" + String.valueOf(bleDpBean.getId()) + "\":" + value + "}");
        }
        return dps;
    }

    /**
     * Returns null when no controller has this devId or the controller has no last response.
     * packageDps treats null as an empty list.
     */
    private List<BLEDpBean> getCachedDpList(String devId) {
        DpHandler controller = getControllerByDevId(devId);
        if (controller != null) {
            BLEDpResponseBean data = controller.getLastDpResponse();
            if (data != null) {
                return data.getDpList();
            }
        }
        return null;
    }
}
