/*
 * Contract for subscribing a RequestCallback for HRequest; DpCommandBuilder.build returns this
 * type.
 */
package com.tuya.smart.common;

import com.tuya.sdk.hardwareprotocol.bean.HRequest;

public interface HRequestRegistrar {

    void subscribe(RequestCallback<HRequest> callback);
}
