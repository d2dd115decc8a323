/*
 * Adds handling for seven switch keys to the base schema parsing. buildSchemas takes the base
 * result and appends schemas for the other mapped entries, found by resolving a mapping string
 * through MeshCategoryUtils and parsing it as JSON with fastjson. getDefaultSchemas appends one
 * default switch schema for each index from 1 to 7, and getSwitchIds collects the ids of whichever
 * of switch_1 to switch_7 are present. convertValue passes on the base conversion but never
 * returns null.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SigMeshSchemaParser extends BaseSchemaParser{
    private static final String TAG = "TuyaSigMeshParser";
    public static final String SWITCH_1 = "switch_1";
    public static final String SWITCH_2 = "switch_2";
    public static final String SWITCH_3 = "switch_3";
    public static final String SWITCH_4 = "switch_4";
    public static final String SWITCH_5 = "switch_5";
    public static final String SWITCH_6 = "switch_6";
    public static final String SWITCH_7 = "switch_7";

    @Override
    public List<Schema> buildSchemas(String mapping, Map<String, SchemaBean> schemaBeanMap, boolean isLocal) {
        // The list returned by super.buildSchemas is appended to in place, so it must be
        // modifiable.
        List<Schema> list = super.buildSchemas(mapping, schemaBeanMap, isLocal);
        list.addAll(parseExtraSwitches(mapping,schemaBeanMap, isLocal));
        return list;
    }

    // parses every mapped data point except the switch_1..switch_7 keys
    private List<Schema> parseExtraSwitches(String mapping, Map<String, SchemaBean> schemaBeanMap, boolean isLocal) {
        // getCategory receives both the schema map and the given mapping, and its result is the
        // JSON text that is parsed below.
        String extraMapping = MeshCategoryUtils.getCategory(schemaBeanMap, mapping);
        List<Schema> list = new ArrayList<>();
        // A LinkedHashMap keeps the JSON key order, so the extra schemas are appended in the order
        // their keys appear in the mapping.
        Map<String, Object> refMapping = JSONObject.parseObject(extraMapping, new TypeReference<LinkedHashMap<String, Object>>() {
        });
        Set<Map.Entry<String, Object>> entries = refMapping.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String mappingKey = entry.getKey();
            // The match is exact and case-sensitive, so a key such as switch_8 or SWITCH_1 is not
            // skipped and goes on to parseSchema.
            if (TextUtils.equals(mappingKey, SWITCH_1) || TextUtils.equals(mappingKey, SWITCH_2)
                    || TextUtils.equals(mappingKey, SWITCH_3) || TextUtils.equals(mappingKey, SWITCH_4)
                    || TextUtils.equals(mappingKey,SWITCH_5) || TextUtils.equals(mappingKey,SWITCH_6)
                    || TextUtils.equals(mappingKey,SWITCH_7)) {
                continue;
            }
            Schema schema = parseSchema(mappingKey, entry.getValue(), schemaBeanMap, isLocal);
            // A null schema drops only that entry, and the loop continues with the next key.
            if (schema == null) {
                Logger.warn(TAG, mappingKey + "  schemaBean is null skip");
                continue;
            }
            list.add(schema);
        }
        return list;
    }

    @Override
    public String convertValue(String value,ConvertContext context){
        // An empty or null base result both become "", so callers always get a non-null string.
        String convertedValue = super.convertValue(value,context);
        if(!TextUtils.isEmpty(convertedValue)){
            return convertedValue;
        }

        return "";
    }

    @Override
    public List<Schema> getDefaultSchemas() {
        // The base defaults come first, and the switch schemas are appended to that same list,
        // which must therefore be modifiable.
        List<Schema> schemaList = super.getDefaultSchemas();
        // Switches 1 through 7 each get a default schema.
        schemaList.add(createSwitchSchema(1));
        schemaList.add(createSwitchSchema(2));
        schemaList.add(createSwitchSchema(3));
        schemaList.add(createSwitchSchema(4));
        schemaList.add(createSwitchSchema(5));
        schemaList.add(createSwitchSchema(6));
        schemaList.add(createSwitchSchema(7));
        return schemaList;
    }

    @Override
    public List<Integer> getSwitchIds(Map<String, SchemaBean> dpBeanMap){
        // Ids are added in switch order from 1 to 7, and absent switches are skipped, so a list
        // position is not a switch number; with only switch_2 and switch_5 present, index 0 holds
        // switch_2's id.
        List<Integer> ids = new ArrayList<>();
        SchemaBean switch1= findSchema(SWITCH_1,dpBeanMap);
        SchemaBean switch2= findSchema(SWITCH_2,dpBeanMap);
        SchemaBean switch3= findSchema(SWITCH_3,dpBeanMap);
        SchemaBean switch4= findSchema(SWITCH_4,dpBeanMap);
        SchemaBean switch5= findSchema(SWITCH_5,dpBeanMap);
        SchemaBean switch6= findSchema(SWITCH_6,dpBeanMap);
        SchemaBean switch7= findSchema(SWITCH_7,dpBeanMap);
        if(switch1!=null)
            ids.add(Integer.valueOf(switch1.getId()));
        if (switch2!=null)
            ids.add(Integer.valueOf(switch2.getId()));
        if (switch3!=null)
            ids.add(Integer.valueOf(switch3.getId()));
        if (switch4!=null)
            ids.add(Integer.valueOf(switch4.getId()));
        if (switch5!=null)
            ids.add(Integer.valueOf(switch5.getId()));
        if (switch6!=null)
            ids.add(Integer.valueOf(switch6.getId()));
        if (switch7!=null)
            ids.add(Integer.valueOf(switch7.getId()));
        return ids;
    }

    /**
     * Each call builds a new DefaultSchema whose only setting is the switch index, and subclasses
     * can override it to build switch schemas differently.
     */
    protected Schema createSwitchSchema(int switchSeq) {
        DefaultSchema defaultSchema = new DefaultSchema();
        defaultSchema.setSwitchIndex(switchSeq);
        return defaultSchema;
    }
}
