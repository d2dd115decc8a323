/*
 * Hands the callback a request that RequestHelper builds from the device id and local key. There
 * is no error path, and nothing is built when the callback is null.
 */
package com.tuya.smart.common;

import com.tuya.sdk.hardwareprotocol.bean.HRequest;

public class ForwardRequestHandler extends RequestHandler {

    ForwardRequestHandler(DpCommandBuilder builder) {
        super(builder);
    }

    @Override
    public void handle(final RequestCallback<HRequest> callback) {
        if (callback != null) {
            HRequest hRequest = RequestHelper.buildRequest(getDevId(), localKey);
            callback.onSuccess(hRequest);
        }
    }

}
