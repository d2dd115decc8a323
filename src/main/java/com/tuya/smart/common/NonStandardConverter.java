/*
 * Converts between the standard dpcode-value view of a device and the device's own dpid-value
 * data, using the product schema found through ConnectionManager and ProductCache. Outbound,
 * convert resolves a strategy for each standard code through StrategyProvider, passes it the
 * strategy value from the function schema list, merges the strategy outputs and rekeys them to dp
 * ids; convertToJson serializes that map. Inbound, convertJsonToMap parses dpid-keyed JSON and,
 * for each schema bean present, applies the strategy named by the matching status schema entry.
 * Products flagged as not compatible stop outbound conversion early.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tuya.sdk.device.standard.exception.ErrorCode;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.bean.StandSchema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 非标转换器
 * 按产品的标准 schema 和策略，在标准 dpcode-value 与设备 dpid-value 数据之间转换
 */
public class NonStandardConverter {

    /** 根据devId将标准dpcode格式的Map转换为dpid格式的JSON字符串 */
    public static String convertToJson(Map<String, Object> convertObject, String devId) {
        // An empty string, not null, signals failure: either the product is incompatible or
        // convert returned null.
        String result = "";
        StandSchema sSchema = getSchema(devId);
        if (sSchema != null && !sSchema.isProductCompatibled()) {
            L.e("NonStandardConverter", ErrorCode.ERROR_CODE_PRODUCT_NOT_COMPATIBLE.getErrorMessage());
            return result;
        }
        Map map = convert(convertObject, devId);
        if (map != null) {
            result = JSONObject.toJSONString(map);
        }
        return result;
    }

    /** 根据devId将标准dpcode格式的Map转换为dpid格式的Map */
    public static Map<String, Object> convert(Map<String, Object> convertObject, String devId) {
        Map<String, Object> result = new HashMap<>();
        StandSchema schema = getSchema(devId);
        if (schema != null && !schema.isProductCompatibled()) {
            L.e("standard", "The product is not yet compatible ");
            return null;
        }
        // Keys without a strategy, or whose strategy returns null, are skipped.
        for (Map.Entry<String, Object> item : convertObject.entrySet()) {
            // 标准库dpcode
            String itemDpCode = item.getKey();
            Strategy strategy = StrategyProvider.getStrategy(itemDpCode, devId);
            String itemStrategyValue = "";
            if (schema != null) {
                List<StandSchema.FunctionSchemaListBean> functionSchemaList = schema.getFunctionSchemaList();
                if (functionSchemaList != null && functionSchemaList.size() > 0) {
                    // The strategy value stays an empty string when no entry matches; when several
                    // function schema entries share the standard code, the last one wins because
                    // the loop does not break.
                    for (StandSchema.FunctionSchemaListBean schemaListBean : functionSchemaList) {
                        String standardCode = schemaListBean.getStandardCode();
                        if (standardCode.equals(itemDpCode)) {
                            itemStrategyValue = schemaListBean.getStrategyValue();
                        }
                    }
                } else {
                    if (!schema.isProductCompatibled()) {
                        L.e("standard", "functionSchemaListBeans is empty!");
                    }
                }
            }
            if (strategy == null) {
                continue;
            }
            Map<String, Object> map = strategy.convert(itemDpCode, item.getValue(), itemStrategyValue);
            if (map == null) {
                continue;
            }
            result.putAll(map);
        }
        // Null means no key produced output: none had a strategy, or each strategy returned null.
        if (result.size() == 0) {
            L.e("NonStandardConverter", ErrorCode.ERROR_CODE_DPCODE_NO_MATCH_STRATEGY.getErrorMessage());
            return null;
        }
        /** Std product dpcode convert to dpid*/
        Map<String, Object> convertMap = toDpIds(result, devId);
        if (convertMap == null) {
            L.e("standard", "Non-standard product dpcode conversion to dpid operation failed");
        }
        return convertMap;
    }

    /**
     * For each converted code, scans the device's dpcode schema map and stores the value under the
     * id of every bean with that code. Codes with no bean are dropped, so {bright: 500} with a
     * bean of code bright and id 3 becomes {3: 500}.
     */
    private static Map<String, Object> toDpIds(Map<String, Object> convertObject, String devId) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry entry : convertObject.entrySet()) {
            String code = (String) entry.getKey();
            Map<String, SchemaBean> mSchemaMap = ConnectionManager.getInstance().getDpCodeSchemaMap(devId);
            for (Map.Entry schemaBean : mSchemaMap.entrySet()) {
                if (((SchemaBean) schemaBean.getValue()).getCode().equals(code)) {
                    String dpId = ((SchemaBean) schemaBean.getValue()).getId();
                    map.put(dpId, entry.getValue());
                }
            }
        }
        return map;
    }

    /**
     * Serializes the dpid-keyed map to JSON and runs it through convertJsonToMap, so map input
     * follows the same parsing path as JSON from the device.
     */
    public static Map<String, Object> convertMapToJson(Map<String, Object> convertMap, String devId) {
        Map<String, Object> map = convertJsonToMap(JSONObject.toJSONString(convertMap), devId);
        return map;
    }

    /**
     * 根据devId获取非标Dpcode格式，给定的dpId-value数据转换并返回标准的dpcode-value数据
     *
     * @param jsonValue dpId-value 格式的 JSON
     * @param devId     设备id
     * @return Map<String, Object> 标准 dpcode-value 数据
     */
    public static Map<String, Object> convertJsonToMap(String jsonValue, String devId) {
        Map<String, Object> map = new HashMap<>();
        // The JSON must be an object keyed by dp id, and its values keep the types fastjson
        // parsed.
        HashMap<String, Object> dpValues = JSON.parseObject(jsonValue, new TypeReference<HashMap<String, Object>>() {
        });
        Map<String, SchemaBean> mSchemaMap = ConnectionManager.getInstance().getDpCodeSchemaMap(devId);
        // The product's status schema list gives, for each dp code, the strategy code and strategy
        // value used to convert incoming values.
        String pid = ConnectionManager.getInstance().getDevice(devId).getProductId();
        List<StandSchema.StatusSchemaListBean> statusSchemaListBeanList =
                ProductCache.getInstance().getProduct(pid).getsSchema().getStatusSchemaList();
        // The loop runs over the schema beans, so dp ids in the JSON that no bean declares are
        // ignored.
        for (Map.Entry entry : mSchemaMap.entrySet()) {
            if (entry.getValue() != null && dpValues.containsKey(((SchemaBean) entry.getValue()).getId())) {
                String code = ((SchemaBean) entry.getValue()).getCode();
                Object value = dpValues.get(((SchemaBean) entry.getValue()).getId());
                if (statusSchemaListBeanList != null && statusSchemaListBeanList.size() > 0) {
                    int i = 0;
                    for (StandSchema.StatusSchemaListBean listBean : statusSchemaListBeanList) {
                        String dpCode = listBean.getDpCode();
                        String strategyCode = listBean.getStrategyCode();
                        String strategyValue = listBean.getStrategyValue();
                        // Every status entry with this dp code is applied, and a later strategy's
                        // output can overwrite earlier keys through putAll.
                        if (dpCode.equals(code)) {
                            Map<String, Object> converMap =
                                    StatusStrategySelector.strategyFor(strategyCode).convert(dpCode, value, strategyValue);
                            if (converMap != null && converMap.size() > 0) {
                                map.putAll(converMap);
                            } else {
                                L.e("standard", "statusStrategy.convert result is Empty");
                            }
                        }
                        i++;
                        // The mismatch log fires on the last status entry only while the shared
                        // result map is still empty, so once any dp has converted, later unmatched
                        // codes are not reported.
                        if (i == statusSchemaListBeanList.size() && map.size() == 0) {
                            L.e("standard", "dpCode : " + code + " do not match StandardCode");
                        }
                    }
                } else {
                    L.e("standard", "statusSchemaListBeanList is Empty");
                }
            }
        }
        return map;
    }

    /**
     * Resolves the device by id, then its product, and returns that product's standard schema,
     * which may be null; convert and convertToJson both accept a null schema and then use empty
     * strategy values.
     */
    private static StandSchema getSchema(String ref) {
        String id = ConnectionManager.getInstance().getDevice(ref).getProductId();
        return ProductCache.getInstance().getProduct(id).getsSchema();
    }


}
