package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Maps enum values: the strategy value is a JSON object from each value to the value it becomes.
 * A value it does not name passes unchanged.
 */
public class EnumStrategy extends BaseStrategy {
    private static final Strategy INSTANCE = new EnumStrategy();

    public static Strategy getInstance() {
        return INSTANCE;
    }

    @Override
    public Map<String, Object> convert(String key, Object value, String strategyValue) {
        Object converted = value;
        // An empty strategy or a null value skips mapping.
        if (!TextUtils.isEmpty(strategyValue) && value != null) {
            JSONObject mapping = JSON.parseObject(strategyValue);
            // The lookup uses the value's text, so 1 and "1" map the same way.
            if (mapping.containsKey(value.toString())) {
                converted = mapping.get(value.toString());
            }
        }
        // The mapped value still goes through the base conversion.
        return super.convert(key, converted, strategyValue);
    }
}
