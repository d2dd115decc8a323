// Stand-in for the smart-home SDK: whether the app is connected to the cloud's MQTT server.
package com.tuya.smart.home.sdk.api;

public interface ITuyaServer {
    boolean isServerConnect();
}
