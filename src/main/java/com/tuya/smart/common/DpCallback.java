/*
 * Callback delivering either a dp response or an error code and message.
 */
package com.tuya.smart.common;

import com.tuya.sdk.hardwareprotocol.bean.HDpResponse;

public interface DpCallback {

    void onResponse(HDpResponse response);

    void onError(String code, String error);
}
