/*
 * Collects the settings for an MQTT connection and hands them to MqttClientImpl. Each setter
 * stores one value and returns the builder so calls can be chained, and the getters let the
 * implementation read the values back. Nothing is checked or defaulted here. Anything left unset
 * is still null when createClient runs, and the notification id is still 0.
 */
package com.tuya.smart.common;

import android.app.Notification;
import android.content.Context;

import com.tuya.sdk.mqttmanager.bean.MqttConfigBean;
import com.tuya.smart.mqtt.MqttTraceHandler;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;

/**
 * MQTT客户端构建器
 */
public class MqttClientBuilder {
    
    private Context context;
    /**
     * Source of the session id, cache path and ecode digest for the current user, for example a
     * UserInfoProvider.
     */
    private UserInfoSource userInfoSource;
    private MqttCallback callback;
    private IMqttActionListener actionListener;
    private MqttConfigBean mqttConfig;
    private MqttEventListener eventListener;
    private MqttTraceHandler traceHandler;
    /**
     * Stored alongside notificationId, which stays 0 unless it is set.
     */
    private Notification notification;
    private int notificationId;

    public Context getContext() {
        return context;
    }

    public MqttClientBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public UserInfoSource getUserInfoSource() {
        return userInfoSource;
    }

    public MqttClientBuilder setUserInfoSource(UserInfoSource userInfoSource) {
        this.userInfoSource = userInfoSource;
        return this;
    }

    public MqttCallback getCallback() {
        return callback;
    }

    public MqttClientBuilder setCallback(MqttCallback callback) {
        this.callback = callback;
        return this;
    }

    public IMqttActionListener getActionListener() {
        return actionListener;
    }

    public MqttClientBuilder setActionListener(IMqttActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }


    public MqttConfigBean getMqttConfig() {
        return mqttConfig;
    }

    public MqttClientBuilder setMqttConfig(MqttConfigBean mqttConfig) {
        this.mqttConfig = mqttConfig;
        return this;
    }

    public MqttEventListener getEventListener() {
        return eventListener;
    }

    public MqttClientBuilder setEventListener(MqttEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public MqttTraceHandler getTraceHandler() {
        return traceHandler;
    }

    public MqttClientBuilder setTraceHandler(MqttTraceHandler traceHandler) {
        this.traceHandler = traceHandler;
        return this;
    }

    public Notification getNotification() {
        return notification;
    }

    public MqttClientBuilder setNotification(Notification notification) {
        this.notification = notification;
        return this;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public MqttClientBuilder setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }
    
    /**
     * 创建MqttConnection实例
     */
    public MqttConnection createClient() {
        // Makes a new client on each call and passes it this builder object itself rather than a
        // snapshot of its fields.
        return new MqttClientImpl(this);
    }
}
