/*
 * The constructor starts the request. It posts the node id and the payload, hex-encoded, to the
 * group update API. The cloud's Boolean result is not passed on; the callback only learns of
 * success, or of the error code and message.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.IResultCallback;

/**
 * Confirms a group change of a mesh node with the cloud, as soon as it is made.
 */
public class MeshSubCommandRequest extends Business {
    private static final String API = "tuya.m.sig.mesh.group.update";

    /**
     * The callback must not be null. Both outcomes call it without a check, unlike
     * MeshGroupQueryRequest.
     */
    public MeshSubCommandRequest(String nodeId, byte[] payload, IResultCallback callback) {
        ApiParams params = new ApiParams(API, "1.0");
        params.putPostData("nodeId", nodeId);
        params.putPostData("command", HexByteUtils.bytesToHex(payload));
        asyncRequest(params, Boolean.class, new ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, Boolean result, String apiName) {
                callback.onSuccess();
            }
        });
    }
}
