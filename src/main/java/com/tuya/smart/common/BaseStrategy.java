/*
 * Passes a dp code and its value through unchanged as a one-entry map, ignoring the strategy
 * value. One shared instance serves as the default.
 */
package com.tuya.smart.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The default strategy: the code and value pass unchanged.
 */
public class BaseStrategy implements Strategy {
    private static final Strategy DEFAULT = new BaseStrategy();

    public static Strategy getDefault() {
        return DEFAULT;
    }

    @Override
    public Map<String, Object> convert(String key, Object value, String strategyValue) {
        // Each call builds a new map, so a caller may add to it without touching other results.
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
