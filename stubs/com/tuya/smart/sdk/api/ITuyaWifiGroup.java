// Stand-in for the smart-home SDK: the API of Wi-Fi device groups.
package com.tuya.smart.sdk.api;

import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.GroupDeviceBean;

import java.util.List;

public interface ITuyaWifiGroup {
    void createWifiGroup(long homeId, String groupName, List<String> devIds, ITuyaResultCallback<Long> callback);

    void queryWifiGroupDeviceList(long homeId, String wifiId, long groupId, ITuyaResultCallback<List<GroupDeviceBean>> callback);

    void saveDevicesToWifiGroup(long homeId, List<String> devIds, long groupId, ITuyaResultCallback<Boolean> callback);
}
