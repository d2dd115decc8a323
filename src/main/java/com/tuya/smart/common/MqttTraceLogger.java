/*
 * Routes MQTT trace output to the SDK logger L, sending debug lines at info level and errors and
 * exceptions at error level.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.mqtt.MqttTraceHandler;

/**
 * MQTT日志跟踪处理器实现
 */
public class MqttTraceLogger implements MqttTraceHandler {
    
    @Override
    public void traceDebug(String tag, String message) {
        L.i(tag, message);
    }
    
    @Override
    public void traceError(String tag, String message) {
        L.e(tag, message);
    }
    
    @Override
    public void traceException(String tag, String message, Exception exception) {
        // Logs only the exception's message after a colon, so the stack trace is not recorded.
        L.e(tag, message + ": " + exception.getMessage());
    }
}
