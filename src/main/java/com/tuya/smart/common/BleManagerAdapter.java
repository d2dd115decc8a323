/*
 * Adapts the BLE manager interface onto shared singletons. Most calls pass their arguments
 * straight to BleConnectManager.getInstance(), log callbacks go to BleLogger, and scan records are
 * parsed by BleScanCacheManager. The adapter holds no state of its own, so each call reads or
 * changes the shared managers directly. As the DeviceConnector it returns itself as the BLE API
 * and builds a new device object for each devId and uuid it is given. Parsed scan results are
 * turned into a configuration JSON string by the private buildConfigJson helper.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.ble.core.bean.BLEScanDevBean;
import com.tuya.smart.android.ble.ITuyaBleManager;
import com.tuya.smart.android.ble.api.BleConfigType;
import com.tuya.smart.android.ble.api.BleConnectStatusListener;
import com.tuya.smart.android.ble.api.BleLogCallback;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.ITuyaBleConfigListener;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;

import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.List;
import java.util.Map;

/**
 * Forwards each ITuyaBleManager call to the BleConnectManager singleton, and hands out the handles
 * of devices reached over BLE.
 */
public class BleManagerAdapter implements ITuyaBleManager, DeviceConnector {

    @Override
    public void notifyNoneForScan() {
        BleConnectManager.getInstance().notifyNoneForScan();
    }

    @Override
    public void addScanLinkTaskIds(String ids) {
        BleConnectManager.getInstance().addConnectTask(ids);
    }

    @Override
    public void startBleConfig(long timeout, String wifiStr, Map<String, Object> params, ITuyaBleConfigListener config) {
        BleConnectManager.getInstance().startConfig(wifiStr, params, config);
    }

    @Override
    public void stopBleConfig(String deviceId) {
        BleConnectManager.getInstance().stopConfig(deviceId);
    }

    @Override
    public boolean isBleLocalOnline(String deviceId) {
        // Only connect status 12 counts as locally online; every other status value gives false.
        return BleConnectManager.getInstance().getConnectStatus(deviceId) == 12;
    }

    @Override
    public String getDeviceAllDps(String deviceId) {
        return BleConnectManager.getInstance().getPanelInitDpsJson(deviceId);
    }

    @Override
    public String scanFilter(byte[] scanRecord, String wifiSsid, String name) {
        // A zero is passed as the third parsing argument. A null bean makes the method return
        // null; otherwise the bean's fields are packed into the config JSON.
        BLEScanDevBean bean = BleScanCacheManager.getInstance().parseScanBean(wifiSsid, name, 0, scanRecord);
        if (bean != null) {
            // Argument order matters: devUuId becomes id, name is empty, isProductKey chooses
            // between mac/uuid and productId, category selects configType, and support5G sets
            // flag.
            return buildConfigJson(bean.devUuId, "", bean.isProductKey, bean.productId,
                    bean.category, bean.devUuId, bean.mac, bean.support5G);
        }
        return null;
    }

    @Override
    public void readBleRssi(String deviceId, BleRssiListener listener) {
        BleConnectManager.getInstance().readRssi(deviceId, listener);
    }

    @Override
    public void postDataChannel(String deviceId, String command, DataChannelListener listener) {
        BleConnectManager.getInstance().controlDataChannel(deviceId, command, listener);
    }

    @Override
    public int getConfigDeviceFlag(String deviceId) {
        return BleConnectManager.getInstance().getSupport5G(deviceId);
    }

    @Override
    public void registerBusinessLog(BleLogCallback callback) {
        BleLogger.INSTANCE.setCallback(callback);
    }

    @Override
    public void unregisterBusinessLog(BleLogCallback callback) {
        // Clears the logger callback outright; the callback argument is not compared with the one
        // that was registered.
        BleLogger.INSTANCE.setCallback(null);

    }

    @Override
    public void startBleOta(String deviceid, int offset, String bin, String extern, OnBleUpgradeListener listener) {
        BleConnectManager.getInstance().upgradeDevice(deviceid, offset, bin, extern, listener);
    }

    @Override
    public void cancelBleOta(String deviceId) {

    }

    @Override
    public void registerDeviceConnectStatus(String deviceId, BleConnectStatusListener listener) {
        BleConnectManager.getInstance().registerConnectStatusListener(deviceId, listener);
    }

    @Override
    public void unregisterDevcieConnectStatus(String deviceId) {
        BleConnectManager.getInstance().unregisterConnectStatusListener(deviceId);
    }

    @Override
    public void disconnectLinkedIds(List<String> linkedIds) {

    }

    @Override
    public ITuyaBleManager getBleApi() {
        // Returns this same instance, so BLE calls made through the connector reach the forwarding
        // methods above.
        return this;
    }

    @Override
    public ITuyaDevice createDualDevice(String devId, String uuid) {
        // Each call builds a new TuyaWiFiBleDevice, so two calls never share an instance.
        return new TuyaWiFiBleDevice(devId, uuid);
    }

    @Override
    public ITuyaDevice createBleDevice(String devId, String uuid) {
        // Each call builds a new TuyaBleDevice, so two calls never share an instance.
        return new TuyaBleDevice(devId, uuid);
    }

    /**
     * Builds the config JSON. id and name come from the first two arguments, and providerName and
     * configAction are fixed values.
     */
    private static String buildConfigJson(String wifiSsid, String mac, boolean is5G, String productId, int uuid, String isQrcode, String isHeartbeat, boolean hasIcon) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", wifiSsid);
        jsonObject.put("name", mac);
        jsonObject.put("providerName", BleConfigType.PROVIDER_SINGLE_BLE.getType());
        jsonObject.put("configAction", "action_config");
        // The fifth argument picks configType: 100 gives the single type, 200 the Wi-Fi type, and
        // any other value leaves configType out. For example, category 200 from scanFilter adds
        // the Wi-Fi type.
        if (uuid == 100) {
            jsonObject.put("configType", BleConfigType.CONFIG_TYPE_SINGLE.getType());
        } else if (uuid == 200) {
            jsonObject.put("configType", BleConfigType.CONFIG_TYPE_WIFI.getType());
        }

        // When the third argument is true, the seventh goes under mac if it is non-empty,
        // otherwise the sixth goes under uuid; when it is false, only productId is written. From
        // scanFilter, a product-key bean with an empty mac is therefore keyed by its devUuId.
        if (is5G) {
            if (!TextUtils.isEmpty(isHeartbeat)) {
                jsonObject.put("mac", isHeartbeat);
            } else {
                jsonObject.put("uuid", isQrcode);
            }
        } else {
            jsonObject.put("productId", productId);
        }
        // flag is written as 1 or 0 from the last boolean.
        jsonObject.put("flag", hasIcon ? 1 : 0);
        return jsonObject.toJSONString();
    }
}
