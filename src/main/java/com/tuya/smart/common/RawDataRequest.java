/*
 * Copies the builder's device id, type and data into a new HRequest and gives it to the callback
 * at once, on the caller's thread. No encryption or framing is added, and the success path is the
 * only path.
 */
package com.tuya.smart.common;

import com.tuya.sdk.hardwareprotocol.bean.HRequest;

/**
 * A LAN request carrying the builder's data as it is.
 */
class RawDataRequest implements HRequestSubscriber {
    private final RawDataBuilder builder;

    RawDataRequest(RawDataBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void subscribe(RequestCallback<HRequest> callback) {
        HRequest request = new HRequest();
        request.setDevId(builder.getDevId());
        request.setType(builder.getType());
        request.setData(builder.getData());
        callback.onSuccess(request);
    }
}
