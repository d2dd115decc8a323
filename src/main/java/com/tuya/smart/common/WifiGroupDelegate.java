/*
 * Sends three cloud calls, one to create a group, one to list devices and one to save them. Each
 * call is scoped to a home through setGid, and device ids go as one JSON array string. The create
 * and save answers go through answer(), which hands the parsed result, or the error code and
 * message, straight to the callback. The list call parses the raw result text itself.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.GroupDeviceBean;

import java.util.List;

/**
 * Wi-Fi groups on the cloud: made from devices of one product in a home.
 */
public class WifiGroupDelegate extends Business {
    private static final String CREATE_API = "tuya.m.group.add";
    private static final String DEVICES_API = "tuya.m.group.device.list";
    private static final String SAVE_API = "tuya.m.group.device.save";

    /**
     * One listener shape for calls whose result parses directly into the callback's type: Long for
     * the new group id and Boolean for save.
     */
    private static <T> ResultListener<T> answer(ITuyaResultCallback<T> callback) {
        return new ResultListener<T>() {
            @Override
            public void onFailure(BusinessResponse response, T result, String apiName) {
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, T result, String apiName) {
                callback.onSuccess(result);
            }
        };
    }

    /** The new group's id. */
    public void createWifiGroup(long homeId, String name, List<String> devIds, ITuyaResultCallback<Long> callback) {
        ApiParams params = new ApiParams(CREATE_API, "1.0");
        params.setGid(homeId);
        params.putPostData("name", name);
        // The ids go as a single JSON string such as ["a","b"], not as separate form fields;
        // saveDevicesToWifiGroup sends them the same way.
        params.putPostData("devIds", JSON.toJSONString(devIds));
        asyncRequest(params, Long.class, answer(callback));
    }

    /** The home's devices of the same product as wifiId, each checked when it is in the group. */
    public void queryWifiGroupDeviceList(long homeId, String wifiId, long groupId, ITuyaResultCallback<List<GroupDeviceBean>> callback) {
        ApiParams params = new ApiParams(DEVICES_API, "1.0");
        params.setGid(homeId);
        params.putPostData("devId", wifiId);
        params.putPostData("groupId", groupId);
        // Requested as String, but the list is built from response.getResult() with fastjson into
        // GroupDeviceBean items, not from the result argument.
        asyncRequest(params, String.class, new ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse response, String result, String apiName) {
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, String result, String apiName) {
                callback.onSuccess(JSON.parseArray(response.getResult(), GroupDeviceBean.class));
            }
        });
    }

    /** The group's devices become these. */
    public void saveDevicesToWifiGroup(long homeId, List<String> devIds, long groupId, ITuyaResultCallback<Boolean> callback) {
        ApiParams params = new ApiParams(SAVE_API, "1.0");
        params.setGid(homeId);
        params.putPostData("groupId", groupId);
        params.putPostData("devIds", JSON.toJSONString(devIds));
        asyncRequest(params, Boolean.class, answer(callback));
    }
}
