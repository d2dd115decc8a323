/*
 * Answers each getHomeData call by delegating to ServiceConfigFactory.create.
 */
package com.tuya.smart.common;

public class SmartConfigProvider implements HomeDataProvider {
    @Override
    public MqttServiceApi getHomeData() {
        return ServiceConfigFactory.create();
    }
}
