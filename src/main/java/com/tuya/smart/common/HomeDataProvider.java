/*
 * Supplies home data through a single getter that returns a MqttServiceApi.
 */
package com.tuya.smart.common;

public interface HomeDataProvider {

    MqttServiceApi getHomeData();
}
