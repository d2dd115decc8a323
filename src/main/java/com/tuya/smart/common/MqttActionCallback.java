/*
 * Reports whether one asynchronous MQTT operation succeeded, or why it failed.
 */
package com.tuya.smart.common;

/**
 * MQTT操作回调接口
 */
public interface MqttActionCallback {
    void onSuccess();
    void onFailure(String errorCode, String errorMessage);
}
