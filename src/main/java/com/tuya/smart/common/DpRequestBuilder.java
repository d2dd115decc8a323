/*
 * Turns a JSON object that maps dp ids to values into three parallel lists for a BLE write: dp
 * ids, BLE type codes (0 raw, 1 bool, 2 value, 3 string, 4 enum) and encoded payloads. Dps without
 * a schema entry, or with a type that is not handled, are left out. If parsing, validation or the
 * device lookup fails, the bundle's lists stay null.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tuya.sdk.ble.core.bean.EnumSchemaExBean;
import com.tuya.sdk.ble.core.bean.RequestPackage;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.enums.DataTypeEnum;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DpRequestBuilder {

    public static DpRequestBundle buildDpRequests(
            int connectType,
            String virtualDevId,
            String dpsJson) {
        MeshLogUploader.logDps(virtualDevId, dpsJson, true);

        DpRequestBundle bundle = new DpRequestBundle();

        // A LinkedHashMap keeps the input order, so the three lists follow the key order of the
        // JSON.
        Map<String, Object> dpsMap = JSONObject.parseObject(
                dpsJson, new TypeReference<LinkedHashMap<String, Object>>() {});

        // These early returns leave all three lists null rather than empty.
        if (dpsMap == null || !DpValidator.validate(virtualDevId, dpsMap)) {
            return bundle;
        }

        DeviceBean deviceBean = ModuleBusiness.INSTANCE.getDeviceBean(virtualDevId);

        if (deviceBean == null) {
            return bundle;
        }

        Map<String, SchemaBean> uiSchemaMap = deviceBean.getSchemaMap();

        List<Integer> dps = new ArrayList<>();
        List<Integer> dpsTypeList = new ArrayList<>();
        List<RequestPackage> dataList = new ArrayList<>();

        for (Map.Entry<String, Object> dpEntry : dpsMap.entrySet()) {
            String dpIdStr = dpEntry.getKey();
            Object dpValue = dpEntry.getValue();

            SchemaBean uiSchema = uiSchemaMap.get(dpIdStr);

            if (uiSchema == null) {
                continue;
            }

            // Only OBJ schemas are encoded by their schema type; RAW schemas are sent as hex, and
            // any other type adds nothing.
            if (TextUtils.equals(uiSchema.getType(), DataTypeEnum.OBJ.getType())) {
                // Map the schema type to its BLE dp type code and encode the value
                switch (uiSchema.getSchemaType()) {
                    case "value":
                        dpsTypeList.add(2);
                        dataList.add(encodeNumberPackage(connectType, dpValue));
                        break;
                    case "bool":
                        dpsTypeList.add(1);
                        dataList.add(encodeBoolPackage(dpValue));
                        break;
                    case "enum":
                        dataList.add(encodeEnumPackage(uiSchema, dpValue));
                        dpsTypeList.add(4);
                        break;
                    case "string":
                        dataList.add(encodeBytesPackage(dpValue));
                        dpsTypeList.add(3);
                        break;
                    // Skips the id as well, because no type was added for this dp.
                    default:
                        continue;
                }
            } else if (TextUtils.equals(uiSchema.getType(), DataTypeEnum.RAW.getType())) {
                dpsTypeList.add(0);
                dataList.add(encodeHexPackage(dpValue));
            }
            // The id goes in with its type, so a dp of a type not sent here is left out whole.
            if (dps.size() < dpsTypeList.size()) {
                dps.add(Integer.valueOf(dpIdStr));
            }
        }

        bundle.dpIds = dps;
        bundle.dpTypes = dpsTypeList;
        bundle.requestPackages = dataList;

        return bundle;
    }

    private static RequestPackage encodeHexPackage(Object dpValue) {
        // The value is read as a hex string, so "0a1b" becomes the two bytes 0x0a and 0x1b.
        return new RequestPackage(HexUtil.hexStringToBytes(String.valueOf(dpValue)));
    }

    /**
     * The value must be an Integer. Connect type 0 gives little-endian order, any other gives
     * big-endian, so 1 becomes 01 00 00 00 or 00 00 00 01.
     */
    private static RequestPackage encodeNumberPackage(int connectType, Object dpValue) {
        byte[] data = connectType == 0
                ? ByteOrderUtils.intToBytes4LE((Integer) dpValue)
                : ByteOrderUtils.intToBytes4BE((Integer) dpValue);
        return new RequestPackage(data);
    }

    private static RequestPackage encodeBytesPackage(Object dpValue) {
        // A string value is sent as its UTF-8 bytes, with no length prefix added here.
        byte[] data = ByteStringUtils.utf8ToBytes(String.valueOf(dpValue));
        return new RequestPackage(data);
    }

    /**
     * One byte, 1 for true and 0 for false; the value must be a Boolean.
     */
    private static RequestPackage encodeBoolPackage(Object dpValue) {
        RequestPackage requestPackage = new RequestPackage(1);
        requestPackage.getData()[0] = (byte) (((Boolean) dpValue) ? 1 : 0);
        return requestPackage;
    }

    /**
     * Sends the value's position in the schema's enum range as one byte; with range
     * ["low","mid","high"], "mid" is sent as 1. The lookup matches with equals.
     */
    private static RequestPackage encodeEnumPackage(
            SchemaBean schemaBean,
            Object dpValue) {
        EnumSchemaExBean enumSchemaExBean = JSONObject.parseObject(schemaBean.getProperty(), EnumSchemaExBean.class);
        List<Object> enumList = new ArrayList<>();
        enumList.addAll(enumSchemaExBean.getRange());
        int index = enumList.indexOf(dpValue);
        RequestPackage requestPackage = new RequestPackage(1);
        requestPackage.getData()[0] = (byte) index;
        return requestPackage;
    }

    /**
     * The three lists have equal length, and index i of each describes the same dp.
     */
    public static class DpRequestBundle {

        public List<Integer> dpIds;

        public List<Integer> dpTypes;

        public List<RequestPackage> requestPackages;
    }

}
