// Stand-in for the mesh SDK: a local mesh group.
package com.tuya.smart.android.blemesh.api;

import com.tuya.smart.android.blemesh.callback.ILocalQueryGroupDevCallback;
import com.tuya.smart.sdk.api.IGroupListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.enums.TYDevicePublishModeEnum;

import java.util.List;
import java.util.Map;

public interface ITuyaBlueMeshGroup {
    void addDevice(String devId, IResultCallback callback);

    void removeDevice(String devId, IResultCallback callback);

    void queryDeviceInGroupByLocal(ILocalQueryGroupDevCallback callback);

    void renameGroup(String name, IResultCallback callback);

    void dismissGroup(IResultCallback callback);

    void updateDeviceList(List<String> devIds, IResultCallback callback);

    void registerGroupListener(IGroupListener listener);

    void unRegisterGroupListener();

    void publishDps(String dps, IResultCallback callback);

    void publishDpCodes(Map<String, Object> dpCodes, IResultCallback callback);

    void publishDps(String dps, TYDevicePublishModeEnum mode, IResultCallback callback);

    void queryGroupStatus(IResultCallback callback);

    void onDestroy();
}
