/*
 * Signs a freshly built request's data with the key and the local key, and on success prefixes the
 * key and signature bytes to that data. An empty signature stops with error 11005, and no request
 * is passed on.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.sdk.hardwareprotocol.bean.HRequest;
import com.tuya.smart.android.common.utils.ByteUtils;

public class SignatureVerifyHandler extends RequestHandler {

    SignatureVerifyHandler(DpCommandBuilder builder) {
        super(builder);
    }

    @Override
    public void handle(final RequestCallback<HRequest> callback) {
        HRequest hRequest = RequestHelper.newRequest(getDevId(), localKey);
        // The data bytes and the strings convert using the platform default charset.
        String sign = RequestHelper.signData(key, new String(hRequest.getData()), localKey);
        if (TextUtils.isEmpty(sign)) {
            if (callback != null) {
                callback.onError("11005", "SIGNTURE NOT EQUALS");
            }
            return;
        }
        hRequest.setData(ByteUtils.contact(key.getBytes(), sign.getBytes(), hRequest.getData()));
        if (callback != null) {
            callback.onSuccess(hRequest);
        }
    }
}
