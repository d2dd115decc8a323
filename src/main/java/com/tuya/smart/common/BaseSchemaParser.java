package com.tuya.smart.common;

import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The base schema parser: a numbered switch schema for each switch dp that getSwitchIds finds (a
 * single "switch" or "switch_led" here; subclasses find more), values passed unchanged.
 */
public class BaseSchemaParser implements SchemaParser {
    private static final String SWITCH = "switch";
    private static final String SWITCH_LED = "switch_led";

    @Override
    public String convertValue(String value, ConvertContext convertContext) {
        return value;
    }

    @Override
    public List<Schema> buildSchemas(String category, Map<String, SchemaBean> dpSchemaMap, boolean isLocal) {
        List<Schema> list = new ArrayList<>();
        // Indexes run from 1 to the number of switch ids, and each schema gets its position, not
        // the dp id. getSwitchIds is re-run on every iteration.
        for (int index = 1; index <= getSwitchIds(dpSchemaMap).size(); index++) {
            DefaultSchema schema = new DefaultSchema();
            schema.setSwitchIndex(index);
            list.add(schema);
        }
        return list;
    }

    @Override
    public List<Schema> getExtraSchemas() {
        return new ArrayList<>();
    }

    @Override
    public List<Schema> getDefaultSchemas() {
        return new ArrayList<>();
    }

    @Override
    public List<Integer> getSwitchIds(Map<String, SchemaBean> dpBeanMap) {
        List<Integer> ids = new ArrayList<>();
        SchemaBean bean = findSchema(SWITCH, dpBeanMap);
        if (bean == null) {
            bean = findSchema(SWITCH_LED, dpBeanMap);
        }
        if (bean != null) {
            ids.add(Integer.valueOf(bean.getId()));
        }
        return ids;
    }

    /** The schema of a dp for its mapping value, or null when the device has no dp with that code. */
    Schema parseSchema(String code, Object mapping, Map<String, SchemaBean> dpSchemaMap, boolean isLocal) {
        SchemaBean bean = findSchema(code, dpSchemaMap);
        // The schema carries the device's dp id, type and mode together with the caller's mapping
        // and isLocal flag.
        return bean == null ? null : new Schema(code, bean.getId(), bean.schemaType, bean.mode, mapping, isLocal);
    }

    /** The device's dp with that code, or null. */
    SchemaBean findSchema(String code, Map<String, SchemaBean> dpSchemaMap) {
        // This is a linear scan. If two dps share a code, whichever the map yields first wins. A
        // null code or map throws.
        for (SchemaBean bean : dpSchemaMap.values()) {
            if (code.equals(bean.getCode())) {
                return bean;
            }
        }
        return null;
    }
}
