/*
 * The paho client is created once, in the constructor, so an unusable broker URI fails when the
 * connection is built. Connect outcomes fan out two ways: the builder's action listener gets the
 * raw token, and the event listener gets a "connected" event with the server URI or an onError.
 * Subscribe, publish and unsubscribe adapt paho's asynchronous listener to MqttActionCallback. An
 * MqttException thrown synchronously by any of them reaches the same failure callback.
 */
package com.tuya.smart.common;

import com.tuya.smart.mqtt.MqttTraceHandler;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * An MQTT connection on the paho client, set up from its builder: the broker of the MQTT config,
 * the user's session id and ecode digest as user name and password, and the builder's callback,
 * action listener, event listener and trace handler.
 */
class MqttClientImpl implements MqttConnection {
    private static final String TAG = "MqttClientImpl";
    private final MqttClientBuilder builder;
    private final MqttAsyncClient client;

    MqttClientImpl(MqttClientBuilder builder) {
        this.builder = builder;
        try {
            // MemoryPersistence keeps in-flight QoS state only in process memory. The checked
            // exception is rethrown unchecked, with the URI added for context.
            client = new MqttAsyncClient(builder.getMqttConfig().getServerUri(), builder.getMqttConfig().getClientId(), new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException("the MQTT broker can't be used: " + builder.getMqttConfig().getServerUri(), e);
        }
        // The paho callback is set once for the client's whole life. It receives connectionLost
        // and messageArrived.
        if (builder.getCallback() != null) {
            client.setCallback(builder.getCallback());
        }
    }

    private void trace(String message) {
        MqttTraceHandler traceHandler = builder.getTraceHandler();
        if (traceHandler != null) {
            traceHandler.traceDebug(TAG, message);
        }
    }

    /**
     * Shared by connect and disconnect failures. The event listener's onError carries no detail,
     * so only the trace handler sees the exception.
     */
    private void fail(String message, Exception e) {
        MqttTraceHandler traceHandler = builder.getTraceHandler();
        if (traceHandler != null) {
            traceHandler.traceException(TAG, message, e);
        }
        if (builder.getEventListener() != null) {
            builder.getEventListener().onError();
        }
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public void connect() {
        MqttConnectOptions options = new MqttConnectOptions();
        // A clean session means the broker keeps no subscriptions from an earlier session, so
        // topics must be subscribed again after every connect.
        options.setCleanSession(true);
        UserInfoSource user = builder.getUserInfoSource();
        // With no user source, or with an empty sid, the client connects without credentials. When
        // a source is given, getSid and getEcodeDigest must not return null.
        if (user != null && !user.getSid().isEmpty()) {
            options.setUserName(user.getSid());
            options.setPassword(user.getEcodeDigest().toCharArray());
        }
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    trace("connected to " + client.getServerURI());
                    if (builder.getActionListener() != null) {
                        builder.getActionListener().onSuccess(token);
                    }
                    if (builder.getEventListener() != null) {
                        builder.getEventListener().onEvent("connected", client.getServerURI());
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    if (builder.getActionListener() != null) {
                        builder.getActionListener().onFailure(token, exception);
                    }
                    // The Throwable is wrapped because fail takes an Exception. The action
                    // listener above has already received the original.
                    fail("connect failed", new Exception(exception));
                }
            });
        } catch (MqttException e) {
            fail("connect failed", e);
        }
    }

    /**
     * Builds one adapter per call. The reason code is used when the failure is an MqttException
     * and -1 otherwise. For example, a RuntimeException reports ("-1", its toString).
     */
    private static IMqttActionListener listener(MqttActionCallback callback) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                if (callback != null) {
                    int code = exception instanceof MqttException ? ((MqttException) exception).getReasonCode() : -1;
                    callback.onFailure(String.valueOf(code), String.valueOf(exception));
                }
            }
        };
    }

    /**
     * Handles failures paho throws before it accepts the action, so callers see them the same way
     * as asynchronous failures.
     */
    private static void refuse(MqttActionCallback callback, MqttException e) {
        if (callback != null) {
            callback.onFailure(String.valueOf(e.getReasonCode()), String.valueOf(e));
        }
    }

    @Override
    public void subscribeAll(String[] topics, int[] qos, MqttActionCallback callback) {
        try {
            client.subscribe(topics, qos, null, listener(callback));
        } catch (MqttException e) {
            refuse(callback, e);
        }
    }

    @Override
    public void subscribe(String topic, int qos, MqttActionCallback callback) {
        // A single topic is sent through subscribeAll as one-element arrays.
        subscribeAll(new String[]{topic}, new int[]{qos}, callback);
    }

    @Override
    public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained, MqttActionCallback callback) {
        try {
            return client.publish(topic, payload, qos, retained, null, listener(callback));
        } catch (MqttException e) {
            refuse(callback, e);
            // The token is null when paho refused the publish. Callers must check for null before
            // using it.
            return null;
        }
    }

    @Override
    public void unsubscribe(String topic, MqttActionCallback callback) {
        try {
            client.unsubscribe(topic, null, listener(callback));
        } catch (MqttException e) {
            refuse(callback, e);
        }
    }

    @Override
    public void disconnect() {
        try {
            if (client.isConnected()) {
                // Blocks the calling thread until the broker disconnect completes. The call is
                // skipped when not connected, so a second disconnect does nothing.
                client.disconnect().waitForCompletion();
            }
        } catch (MqttException e) {
            fail("disconnect failed", e);
        }
    }
}
