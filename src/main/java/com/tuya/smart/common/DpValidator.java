package com.tuya.smart.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Map;

/**
 * Checks dp values against a device's schema: bool, value (an integer within min and max), enum
 * (one of its range), string (up to maxlen), bitmap (an integer) and raw (hex text).
 */
public class DpValidator {

    /** False when the device is unknown or a dp it has gets a value its schema refuses. */
    public static boolean validate(String devId, Map<String, Object> dps) {
        // An unknown device, or one without a schema, fails every dp.
        DeviceBean device = ModuleBusiness.INSTANCE.getDeviceBean(devId);
        if (device == null || device.getSchemaMap() == null) {
            return false;
        }
        for (Map.Entry<String, Object> dp : dps.entrySet()) {
            SchemaBean schema = device.getSchemaMap().get(dp.getKey());
            // Dps the schema does not list pass unchecked.
            if (schema != null && !validateDp(schema, dp.getKey(), dp.getValue())) {
                return false;
            }
        }
        return true;
    }

    public static boolean validateDp(SchemaBean schema, String dpId, Object value) {
        // The key must equal the schema's own id, so a schema found under a different key fails.
        if (value == null || !dpId.equals(schema.getId())) {
            return false;
        }
        // Without a property there are no min, max or maxlen limits, and an enum has no range, so
        // it fails.
        JSONObject property = schema.getProperty() == null ? new JSONObject() : JSONObject.parseObject(schema.getProperty());
        // A null type becomes "null", which falls to default and fails.
        switch (String.valueOf(schema.getSchemaType())) {
            case "bool":
                return value instanceof Boolean;
            case "value":
                // Only an Integer passes; a Long or Double of the same value fails.
                return value instanceof Integer
                        && (!property.containsKey("min") || (Integer) value >= property.getIntValue("min"))
                        && (!property.containsKey("max") || (Integer) value <= property.getIntValue("max"));
            case "enum":
                JSONArray range = property.getJSONArray("range");
                // contains compares with equals, so the value's type must match the type of the
                // range entries.
                return range != null && range.contains(value);
            case "string":
                return value instanceof String
                        && (!property.containsKey("maxlen") || ((String) value).length() <= property.getIntValue("maxlen"));
            case "bitmap":
                return value instanceof Integer;
            case "raw":
                // Only whole byte pairs are accepted; "0a1" fails and the empty string passes.
                return value instanceof String && ((String) value).matches("([0-9a-fA-F]{2})*");
            default:
                return false;
        }
    }
}
