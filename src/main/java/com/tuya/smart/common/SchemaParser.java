/*
 * Contract for turning a device's data-point schema map into Schema lists and switch ids, and for
 * converting schema values.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.List;
import java.util.Map;

public interface SchemaParser {
    String convertValue(String schemaCode, ConvertContext convertContext);
    List<Schema> buildSchemas(String category, Map<String, SchemaBean> dpSchemaMap, boolean isHardware);

    List<Schema> getExtraSchemas();

    List<Schema> getDefaultSchemas();

    List<Integer> getSwitchIds(Map<String, SchemaBean> dpBeanMap);
}
