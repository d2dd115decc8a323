/*
 * Implements the Wi-Fi group interface by handing each call, with its arguments unchanged, to a
 * WifiGroupDelegate that each instance creates. Home, device and group ids travel as call
 * arguments.
 */
package com.tuya.smart.common;

import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.ITuyaWifiGroup;
import com.tuya.smart.sdk.bean.GroupDeviceBean;

import java.util.List;

public class WifiGroupManager implements ITuyaWifiGroup {
    private long groupId;
    private  WifiGroupDelegate  delegate;
    public WifiGroupManager(long groupId) {
         this.groupId=groupId;
         delegate=new WifiGroupDelegate();
    }

    /**
     * The no-argument form leaves groupId at its default of 0 and only sets up the delegate.
     */
    public WifiGroupManager() {
      delegate=new WifiGroupDelegate();
    }

    @Override
    public void createWifiGroup(long homeId, String groupName, List<String> devIds, ITuyaResultCallback<Long> callback) {
          delegate.createWifiGroup(homeId,groupName,devIds,callback);
    }

    @Override
    public void queryWifiGroupDeviceList(long homeId, String wifiId, long groupId, ITuyaResultCallback<List<GroupDeviceBean>> callback) {
         delegate.queryWifiGroupDeviceList(homeId,wifiId,groupId,callback);
    }

    /**
     * Adds no checks on homeId, devIds or groupId, and the result reaches the caller only through
     * the delegate's callback.
     */
    @Override
    public void saveDevicesToWifiGroup(long homeId, List<String> devIds, long groupId, ITuyaResultCallback<Boolean> callback) {
        delegate.saveDevicesToWifiGroup(homeId,devIds,groupId,callback);
    }
}
