package com.tuya.smart.common;

import com.tuya.sdk.hardwareprotocol.bean.HDpResponse;

import java.util.Map;

/**
 * Delivers a parsed LAN response: the builder's device id and cid are filled in where the
 * response has none, and each int dp value must pass the builder's checker.
 */
public class BaseResponseHandler {
    protected final LocalRespParseBuilder builder;
    private DpCallback callback;

    BaseResponseHandler(LocalRespParseBuilder builder) {
        this.builder = builder;
    }

    public void handle(DpCallback callback) {
        this.callback = callback;
    }

    /**
     * handle() must have set the callback before this runs, or every path throws a
     * NullPointerException.
     */
    void handleResponse(HDpResponse response) {
        if (response == null || response.getDps() == null) {
            callback.onError("11001", "the response has no dps");
            return;
        }
        // Only missing ids are filled; a device id or cid that the response carries is kept.
        if (response.getDevId() == null) {
            response.setDevId(builder.getDevId());
        }
        if (response.getCid() == null) {
            response.setCid(builder.getCid());
        }
        DpValueChecker checker = builder.getChecker();
        // The first out-of-range dp stops delivery of the whole response. Non-Integer values, and
        // all values when there is no checker, are not checked.
        for (Map.Entry<String, Object> dp : response.getDps().entrySet()) {
            if (checker != null && dp.getValue() instanceof Integer && !checker.checkValue(dp.getKey(), (Integer) dp.getValue())) {
                callback.onError("11002", "dp " + dp.getKey() + " has a value out of range: " + dp.getValue());
                return;
            }
        }
        callback.onResponse(response);
    }
}
