package com.tuya.smart.common;

import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.smart.android.ble.api.BleRssiListener;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.api.OnBleUpgradeListener;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.Map;

/**
 * A controller of one BLE device: pairs or connects it, sends dps and commands, upgrades its
 * firmware and reports what it sends back.
 */
public interface DpHandler {

    /**
     * These listeners hear how pairing and connecting go.
     */
    void addConnectListener(ConfigStateListener listener);

    void addDpListener(BleNotifyListener listener);

    void removeDpListener(BleNotifyListener listener);

    /** The device to work on; an empty devId means it is to be paired. */
    void bindDevice(boolean isDirectly, String mac, int deviceType, String devLoginKey, String devId, String uuid,
                    String productId, String devName, Map<String, Object> customExtra);

    String getDevId();

    int getDeviceType();

    /** Uploads dps that earlier failed to reach the cloud. */
    void clearSession();

    /**
     * Works on the device given to bindDevice.
     */
    void connectDevice();

    boolean isConfigSuccess();

    boolean isConfiguring();

    /**
     * Stops a pairing that is under way.
     */
    void cancelConfig();

    BLEDpResponseBean getLastDpResponse();

    int readRssi(BleRssiListener listener);

    /**
     * The devId names the device the dps are for.
     */
    void sendDps(String devId, String dps, IResultCallback callback);

    void unbind(IResultCallback callback);

    void resetFactory(IResultCallback callback);

    void addDataChannelListener(DataChannelListener listener);

    /**
     * upgradeType and mcuVersion go with the firmware file at binFilePath.
     */
    void startOta(String binFilePath, int upgradeType, String mcuVersion, OnBleUpgradeListener listener);

    void clearState();
}
