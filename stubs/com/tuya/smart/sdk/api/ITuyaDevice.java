// Stand-in for the smart-home SDK: a device handle. The calls that the stand-in cloud does not
// serve answer "not supported" unless a handle overrides them.
package com.tuya.smart.sdk.api;

import com.tuya.smart.android.device.api.IGetDataPointStatCallback;
import com.tuya.smart.android.device.api.IPropertyCallback;
import com.tuya.smart.android.device.enums.DataPointTypeEnum;
import com.tuya.smart.home.sdk.api.IWarningMsgListener;
import com.tuya.smart.home.sdk.callback.ITuyaDeviceUpgradeStatusCallback;
import com.tuya.smart.sdk.enums.TYDevicePublishModeEnum;

import java.util.List;
import java.util.Map;

public interface ITuyaDevice {
    String NOT_SUPPORTED = "NOT_SUPPORTED";

    void registerDeviceListener(IDeviceListener listener);

    void registerDevListener(IDevListener listener);

    void unRegisterDevListener();

    void publishDps(String dps, IResultCallback callback);

    void publishDps(String dps, TYDevicePublishModeEnum mode, IResultCallback callback);

    void publishCommands(Map<String, Object> commands, IResultCallback callback);

    void getDp(String dpId, IResultCallback callback);

    void renameDevice(String name, IResultCallback callback);

    void removeDevice(IResultCallback callback);

    void resetFactory(IResultCallback callback);

    void onDestroy();

    default void getDpList(List<String> dpIds, IResultCallback callback) {
        callback.onError(NOT_SUPPORTED, "getDpList is not supported");
    }

    default void queryData(String data, IResultCallback callback) {
        callback.onError(NOT_SUPPORTED, "queryData is not supported");
    }

    default void getInitiativeQueryDpsInfoWithDpsArray(List<Integer> dpIds, IResultCallback callback) {
        callback.onError(NOT_SUPPORTED, "dp query is not supported");
    }

    default void saveDeviceProperty(String key, String value, IResultCallback callback) {
        callback.onError(NOT_SUPPORTED, "device properties are not supported");
    }

    default void getDeviceProperty(IPropertyCallback<Map> callback) {
        callback.onError(NOT_SUPPORTED, "device properties are not supported");
    }

    default void getDataPointStat(DataPointTypeEnum type, long startTime, int count, String dpId, IGetDataPointStatCallback callback) {
        callback.onError(NOT_SUPPORTED, "dp statistics are not supported");
    }

    default void requestWifiSignal(WifiSignalListener listener) {
        listener.onError(NOT_SUPPORTED, "the Wi-Fi signal is not supported");
    }

    /**
     * Empty body, so the callback is never stored or called in this stub; the SDK instead
     * registers it and reports the device's firmware upgrade status to it.
     */
    default void registerUpgradeStatusListener(ITuyaDeviceUpgradeStatusCallback callback) {
    }

    /**
     * Empty body: the listener is dropped and never called here, unlike the SDK, which registers
     * it.
     */
    default void registerWarnMessageListener(IWarningMsgListener listener) {
    }

    /**
     * Always false in this stub, whatever the device; the SDK answers from the device's own data.
     */
    default boolean isStandardDevice() {
        return false;
    }
}
