/*
 * Turns a response builder's data string into an HDpResponse with fastjson and hands it on after
 * the base handler has run.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.hardwareprotocol.bean.HDpResponse;

public class DpResponseHandler extends BaseResponseHandler {
    DpResponseHandler(LocalRespParseBuilder builder) {
        super(builder);
    }

    @Override
    public void handle(DpCallback callback) {
        super.handle(callback);
        HDpResponse hDpResponse = (HDpResponse) JSONObject.parseObject(builder.getData(), HDpResponse.class);
        if (hDpResponse != null) {
            handleResponse(hDpResponse);
        } else {
            // The cast types the null, so a parse that yields nothing still resolves to the
            // handleResponse taking an HDpResponse.
            handleResponse((HDpResponse) null);
        }
    }
}
