/*
 * Declares an MQTT session service: connection lifecycle, subscriptions with optional QoS,
 * publishing raw payloads or PacketBuilder packets, and registration of session listeners, a
 * key-value store and a device-control API. Results arrive through IResultCallback, and packet
 * publishing can also report delivery through a PublishListener.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.api.IResultCallback;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public interface MqttServiceApi {
    boolean isConnected();

    void disconnect();

    void connect();

    void reconnect();

    void release();

    void subscribe(String pTopic, IResultCallback pCallback);

    void subscribeQos(String pTopic, int pQos, IResultCallback pCallback);

    void subscribeTopics(String[] pTopics, IResultCallback pCallback);

    void subscribeTopicsWithQos(String[] pTopics, int[] pQos, IResultCallback pCallback);

    void unsubscribe(String pTopic, IResultCallback pCallback);

    void publishPacketSimple(PacketBuilder pBuilder, IResultCallback pCallback);

    void publishPacket(PacketBuilder pBuilder, final PublishListener pListener, IResultCallback pCallback);

    /**
     * Returns the Paho delivery token, which can be used to track the delivery of this message.
     */
    IMqttDeliveryToken publish(String topic, byte[] payload, IResultCallback callback);

    IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained, IResultCallback callback);

    void addListener(SessionListener pListener);

    void removeListener(SessionListener pListener);

    void registerKeyValueStore(final KeyValueStore pStore);

    void unregisterKeyValueStore(final KeyValueStore pStore);

    void registerDeviceControlApi(DeviceControlApi pApi);

    void unregisterDeviceControlApi(DeviceControlApi pApi);
}
