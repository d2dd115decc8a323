package com.tuya.smart.common;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The devices the SDK knows, from its device cache, and whether it is connected to the server.
 */
public class ConnectionManager {
    /**
     * One shared instance with no state of its own, so every call reads the SDK afresh.
     */
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /** Whether the SDK's MQTT service is connected to the server. */
    public boolean isConnected() {
        // When no MQTT service is registered, the SDK counts as not connected.
        MqttServiceApi mqtt = ServiceLocator.getService(MqttServiceApi.class);
        return mqtt != null && mqtt.isConnected();
    }

    /** The device, or null when the cache does not have it. */
    public DeviceBean getDevice(String devId) {
        return TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
    }

    /** The device's schema keyed by dp code, or null when the cache does not have the device. */
    public Map<String, SchemaBean> getDpCodeSchemaMap(String devId) {
        DeviceBean device = getDevice(devId);
        // A device that has no schema also gives null, not an empty map.
        if (device == null || device.getSchemaMap() == null) {
            return null;
        }
        // Keyed by code, not by dp id. Two schemas with the same code keep only the last one seen.
        Map<String, SchemaBean> map = new HashMap<>();
        for (SchemaBean schema : device.getSchemaMap().values()) {
            map.put(schema.getCode(), schema);
        }
        return map;
    }
}
