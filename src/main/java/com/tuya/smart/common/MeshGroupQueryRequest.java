/*
 * The constructor itself starts the request. It posts the group address to the group list API,
 * then parses the response's result as a JSON array of device ids and hands that array to the
 * callback.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.blemesh.callback.ILocalQueryGroupDevCallback;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.List;

/**
 * Asks the cloud for the devices of a local mesh group, as soon as it is made.
 */
public class MeshGroupQueryRequest extends Business {
    private static final String API = "tuya.m.sig.mesh.group.list";

    public MeshGroupQueryRequest(String groupAddress, ILocalQueryGroupDevCallback callback) {
        ApiParams params = new ApiParams(API, "1.0");
        params.putPostData("group", groupAddress);
        // The typed result argument of onSuccess is not used. The ids are read from
        // response.getResult() instead.
        asyncRequest(params, String.class, new ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse response, String result, String apiName) {
                // A null callback is accepted. With one, both outcomes are simply dropped.
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse response, String result, String apiName) {
                // The ids are parsed before the callback is checked, so parsing runs even when
                // nobody listens.
                List<String> devIds = com.alibaba.fastjson.JSON.parseArray(response.getResult(), String.class);
                if (callback != null) {
                    callback.onSuccess(devIds);
                }
            }
        });
    }
}
