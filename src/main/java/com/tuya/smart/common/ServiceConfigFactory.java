/*
 * create builds one MqttService and makes it both the event listener and the paho callback of its
 * own connection, so the service hears connects through onEvent and drops through connectionLost.
 * Nothing connects until connect is called. The shared up flag is set by the "connected" event and
 * cleared by a drop or by disconnect. Subscribe and publish calls pass straight to the connection,
 * with IResultCallback adapted to MqttActionCallback.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.mqttmanager.bean.MqttConfigBean;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Makes the MQTT service: a connection built by MqttClientBuilder for the logged-in user. The
 * service hears the connection's events: its session listeners learn when it is up and when it
 * goes down after that, and each packet that arrives, laid out as publishPacket writes it, goes to
 * the registered device control APIs.
 */
public class ServiceConfigFactory {

    public static MqttServiceApi create() {
        MqttService service = new MqttService();
        // The service is handed to the builder twice, as event listener and as callback, before
        // its connection field is set.
        service.connection = new MqttClientBuilder()
                .setContext(TuyaSdk.getApplication())
                .setUserInfoSource(new UserInfoProvider())
                .setMqttConfig(new MqttConfigBean())
                .setTraceHandler(new MqttTraceLogger())
                .setEventListener(service)
                .setCallback(service)
                .createClient();
        return service;
    }

    private static final class MqttService implements MqttServiceApi, MqttEventListener, MqttCallback {
        private static final int DEFAULT_QOS = 1;
        private MqttConnection connection;
        /**
         * True from a "connected" event until the next drop. getAndSet makes each transition
         * notify listeners once, even when events race across threads.
         */
        private final AtomicBoolean up = new AtomicBoolean();
        /**
         * Copy-on-write lists let listeners be added or removed while paho's callback thread is
         * iterating them.
         */
        private final List<SessionListener> sessionListeners = new CopyOnWriteArrayList<>();
        private final List<KeyValueStore> stores = new CopyOnWriteArrayList<>();
        private final List<DeviceControlApi> controlApis = new CopyOnWriteArrayList<>();

        @Override
        public void onEvent(String eventType, String payload) {
            // Other event types are ignored. For example, the sequence connected, connected, lost
            // gives one onConnected and then one onStatusChanged.
            if ("connected".equals(eventType) && !up.getAndSet(true)) {
                for (SessionListener listener : sessionListeners) {
                    listener.onConnected();
                }
            }
        }

        /**
         * A failed connect leaves up unchanged, so listeners hear nothing about a first connect
         * that never succeeded.
         */
        @Override
        public void onError() {
        }

        /** Tells the session listeners that the connection, if it was up, is down. */
        private void down() {
            if (up.getAndSet(false)) {
                for (SessionListener listener : sessionListeners) {
                    listener.onStatusChanged("connected", "disconnected");
                }
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            down();
        }

        /**
         * A packet {protocol, s, v, data}: its data, with devId and dps, goes to each device
         * control API. Anything else is passed over, so that it does not end the connection.
         */
        @Override
        public void messageArrived(String topic, MqttMessage message) {
            JSONObject packet;
            JSONObject data;
            try {
                // A payload that is not a JSON object makes parseObject throw, and a bare JSON
                // null parses to null. Both stop before any API is called.
                packet = JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8));
                data = packet == null ? null : packet.getJSONObject("data");
            } catch (RuntimeException e) {
                return;
            }
            if (data == null) {
                return;
            }
            for (DeviceControlApi api : controlApis) {
                // Every registered API gets every packet. The protocol reads as 0 when absent, and
                // devId is null when data lacks it. For example,
                // {"protocol":4,"data":{"devId":"d1","dps":{"1":true}}} calls sendDps("d1", 4,
                // data).
                api.sendDps(data.getString("devId"), packet.getIntValue("protocol"), data);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        /**
         * A null callback gives an adapter that drops the outcome, so every caller may pass null.
         */
        private static MqttActionCallback callback(IResultCallback callback) {
            return new MqttActionCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            };
        }

        @Override
        public boolean isConnected() {
            return connection.isConnected();
        }

        @Override
        public void disconnect() {
            connection.disconnect();
            // down runs after the blocking disconnect, because paho does not call connectionLost
            // for a disconnect the client asked for. Without it, listeners would never hear of
            // this drop.
            down();
        }

        @Override
        public void connect() {
            connection.connect();
        }

        @Override
        public void reconnect() {
            // disconnect resets up, so the next "connected" event fires onConnected again.
            disconnect();
            connect();
        }

        @Override
        public void release() {
            // Unlike disconnect, release does not call down. Session listeners get no status
            // change before the lists are cleared.
            connection.disconnect();
            sessionListeners.clear();
            stores.clear();
            controlApis.clear();
        }

        @Override
        public void subscribe(String topic, IResultCallback callback) {
            subscribeQos(topic, DEFAULT_QOS, callback);
        }

        @Override
        public void subscribeQos(String topic, int qos, IResultCallback callback) {
            connection.subscribe(topic, qos, callback(callback));
        }

        @Override
        public void subscribeTopics(String[] topics, IResultCallback callback) {
            // Every topic gets DEFAULT_QOS. For example, three topics give the qos array {1, 1,
            // 1}.
            int[] qos = new int[topics.length];
            java.util.Arrays.fill(qos, DEFAULT_QOS);
            subscribeTopicsWithQos(topics, qos, callback);
        }

        @Override
        public void subscribeTopicsWithQos(String[] topics, int[] qos, IResultCallback callback) {
            connection.subscribeAll(topics, qos, callback(callback));
        }

        @Override
        public void unsubscribe(String topic, IResultCallback callback) {
            connection.unsubscribe(topic, callback(callback));
        }

        /** The packet as JSON: its protocol, sequence number, version and data. */
        private static byte[] payload(PacketBuilder builder) {
            // LinkedHashMap keeps the JSON fields in the order protocol, s, v, data.
            // messageArrived reads packets in this layout.
            Map<String, Object> packet = new LinkedHashMap<>();
            packet.put("protocol", builder.getProtocol());
            packet.put("s", builder.getSequenceNumber());
            packet.put("v", builder.getVersion());
            packet.put("data", builder.getData());
            return JSON.toJSONString(packet).getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public void publishPacketSimple(PacketBuilder builder, IResultCallback callback) {
            // Publishes at QoS 1, not retained, and tells no PublishListener.
            publish(builder.getTopicId(), payload(builder), callback);
        }

        @Override
        public void publishPacket(PacketBuilder builder, PublishListener listener, IResultCallback callback) {
            // On success the listener gets deliveryComplete, then publishComplete with status 0.
            // On failure it gets only publishComplete with -1. The result callback is called after
            // the listener in both cases.
            connection.publish(builder.getTopicId(), payload(builder), DEFAULT_QOS, false, new MqttActionCallback() {
                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.deliveryComplete(builder.getTopicId(), builder.getSequenceNumber());
                        listener.publishComplete(builder.getTopicId(), builder.getSequenceNumber(), 0);
                    }
                    // A fresh adapter is built for each outcome, which also handles a null
                    // callback.
                    callback(callback).onSuccess();
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    if (listener != null) {
                        listener.publishComplete(builder.getTopicId(), builder.getSequenceNumber(), -1);
                    }
                    callback(callback).onFailure(errorCode, errorMessage);
                }
            });
        }

        @Override
        public IMqttDeliveryToken publish(String topic, byte[] payload, IResultCallback callback) {
            return publish(topic, payload, DEFAULT_QOS, false, callback);
        }

        @Override
        public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained, IResultCallback callback) {
            // With MqttClientImpl as the connection, the token is null when the publish is refused
            // synchronously.
            return connection.publish(topic, payload, qos, retained, callback(callback));
        }

        @Override
        public void addListener(SessionListener listener) {
            sessionListeners.add(listener);
        }

        @Override
        public void removeListener(SessionListener listener) {
            sessionListeners.remove(listener);
        }

        @Override
        public void registerKeyValueStore(KeyValueStore store) {
            stores.add(store);
        }

        @Override
        public void unregisterKeyValueStore(KeyValueStore store) {
            stores.remove(store);
        }

        @Override
        public void registerDeviceControlApi(DeviceControlApi api) {
            controlApis.add(api);
        }

        @Override
        public void unregisterDeviceControlApi(DeviceControlApi api) {
            controlApis.remove(api);
        }
    }
}
