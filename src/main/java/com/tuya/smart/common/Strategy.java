package com.tuya.smart.common;

import java.util.Map;

/**
 * Converts one dp code and value between the standard form and the device's.
 */
public interface Strategy {

    /**
     * @param key           the dp code
     * @param value         its value
     * @param strategyValue the strategy's setting from the product's standard schema, may be empty
     * @return the converted code and value
     */
    Map<String, Object> convert(String key, Object value, String strategyValue);
}
