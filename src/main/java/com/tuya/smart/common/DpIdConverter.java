/*
 * Rekeys data-point maps between dp codes and dp ids using a schema map whose SchemaBean values
 * carry both an id and a code, and wraps the conversions with fastjson serialization and parsing.
 * Each direction walks the schema map rather than the input, so input keys with no matching schema
 * entry are dropped, and every result is a new HashMap.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.HashMap;
import java.util.Map;

public class DpIdConverter {

    /** String使用Dpid编码,Map的key转成 Dpid 格式*/
    public static String encodeToIdJson(Map<String, Object> standardMap, Map<String, SchemaBean> mSchemaMap) {
        return JSONObject.toJSONString(codesToIds(standardMap, mSchemaMap));
    }

    /** Map的key转成 Dpid 格式*/
    public static Map<String, Object> codesToIds(Map<String, Object> standardMap, Map<String, SchemaBean> mSchemaMap) {
        HashMap<String, Object> map = new HashMap<>();
        // Each schema bean whose code appears in standardMap adds one entry keyed by its id, so a
        // bean with code "power" and id "1" turns {power: true} into {1: true}.
        for (Map.Entry<String, SchemaBean> entry : mSchemaMap.entrySet()) {
            SchemaBean schemaBean = entry.getValue();
            String dpCode = schemaBean.getCode();
            if (standardMap.containsKey(dpCode)) {
                map.put(schemaBean.getId(), standardMap.get(dpCode));
            }
        }
        return map;
    }

    /** Map的key转成 DpCode 格式的JSON字符串 */
    public static String encodeToCodeJson(Map<String, Object> dpid2ValueMap, Map<String, SchemaBean> schemaMap) {
        return JSONObject.toJSONString(idsToCodes(dpid2ValueMap, schemaMap));
    }

    /** Map的key转成 DpCode 格式*/
    public static Map<String, Object> idsToCodes(Map<String, Object> dpid2ValueMap, Map<String, SchemaBean> schemaMap) {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, SchemaBean> entry : schemaMap.entrySet()) {
            String dpId = entry.getKey();
            SchemaBean schemaBean = entry.getValue();
            String id = schemaBean.getId();
            if (dpid2ValueMap.containsKey(dpId)) {
                map.put(schemaBean.getCode(), dpid2ValueMap.get(id));
            }
        }
        return map;
    }

    /** String 使用dpid编码时转成DpCode格式*/
    public static Map<String, Object> jsonToCodes(String dpid2ValueJson, Map<String, SchemaBean> schemaBeanList) {
        // The JSON must be an object; its keys are taken as dp ids and passed to idsToCodes with
        // the same schema map.
        HashMap<String, Object> formerMap = JSON.parseObject(dpid2ValueJson, new TypeReference<HashMap<String, Object>>() {});
        return idsToCodes(formerMap, schemaBeanList);
    }
}
