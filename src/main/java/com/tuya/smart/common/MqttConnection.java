/*
 * Defines the MQTT client operations: checking and opening the connection, subscribing to one
 * topic or several, publishing, unsubscribing and disconnecting. Results are reported through
 * MqttActionCallback.
 */
package com.tuya.smart.common;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

/**
 * MQTT客户端接口
 */
public interface MqttConnection {
    boolean isConnected();
    void connect();
    void subscribeAll(String[] topics, int[] qos, MqttActionCallback callback);
    void subscribe(String topic, int qos, MqttActionCallback callback);
    IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained, MqttActionCallback callback);
    void unsubscribe(String topic, MqttActionCallback callback);
    void disconnect();
}
