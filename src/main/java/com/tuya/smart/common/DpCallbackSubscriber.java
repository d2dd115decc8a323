/*
 * Single-method contract for registering a DpCallback; LocalRespParseBuilder.build returns this
 * type.
 */
package com.tuya.smart.common;

public interface DpCallbackSubscriber {

    void subscribe(DpCallback callback);
}
