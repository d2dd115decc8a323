// Stand-in for the smart-home SDK: a device handle.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.enums.TYDevicePublishModeEnum;

import java.util.Map;

public interface ITuyaDevice {
    void registerDeviceListener(IDeviceListener listener);

    void unRegisterDevListener();

    void publishDps(String dps, IResultCallback callback);

    void publishDps(String dps, TYDevicePublishModeEnum mode, IResultCallback callback);

    void publishCommands(Map<String, Object> commands, IResultCallback callback);

    void getDp(String dpId, IResultCallback callback);

    void renameDevice(String name, IResultCallback callback);

    void removeDevice(IResultCallback callback);

    void onDestroy();
}
