// Stand-in for the smart-home SDK: where the MQTT client's trace goes.
package com.tuya.smart.mqtt;

public interface MqttTraceHandler {
    void traceDebug(String tag, String message);

    void traceError(String tag, String message);

    void traceException(String tag, String message, Exception exception);
}
