/*
 * Receives MQTT events as a type and payload string, plus an error signal.
 */
package com.tuya.smart.common;

/**
 * MQTT事件监听接口
 */
public interface MqttEventListener {
    void onEvent(String eventType, String payload);
    
    void onError();
}
