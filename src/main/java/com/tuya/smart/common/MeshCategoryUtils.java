package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.Map;

/**
 * Reads a mesh device's category: a hex string whose first byte is the category type ("01"
 * light, "02" multi-switch, ...) and the rest its sub-category.
 */
public class MeshCategoryUtils {

    /** The category type, or "" for a category too short to have one. */
    public static String getCategoryType(String category) {
        // "0102" gives "01"; "0" gives "".
        return category == null || category.length() < 2 ? "" : category.substring(0, 2);
    }

    /** The category's mapping of dp codes to dp ids, as a JSON object, in the schema's order. */
    public static String getCategory(Map<String, SchemaBean> schemaBeanMap, String category) {
        // true keeps insertion order, so the JSON follows the schema map's order.
        JSONObject mapping = new JSONObject(true);
        for (SchemaBean bean : schemaBeanMap.values()) {
            // A code seen twice keeps the later id.
            mapping.put(bean.getCode(), bean.getId());
        }
        return mapping.toJSONString();
    }
}
