// Stand-in for the BLE SDK: one dp a BLE device reported: its id, type (0 raw, 1 bool, 2 value,
// 3 string, 4 enum, 5 bitmap, as DpRequestBuilder sends them) and data bytes.
package com.tuya.sdk.ble.core.bean;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.SchemaBean;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class BLEDpBean {
    private final int id;
    private final int type;
    private final byte[] data;

    public BLEDpBean(int id, int type, byte[] data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public int getId() { return id; }
    public int getType() { return type; }
    public byte[] getData() { return data; }

    /** The enum value at the data's index in the schema's range, or null. */
    public Object getDpValueEnum(SchemaBean schema) {
        java.util.List<Object> range = JSONObject.parseObject(schema.getProperty()).getJSONArray("range");
        int index = data[0] & 0xFF;
        return range == null || index >= range.size() ? null : range.get(index);
    }

    /** The value of a dp of any type but enum: raw as hex text, numbers big-endian. */
    public Object getDpValueExceptEnum() {
        switch (type) {
            case 0:
                StringBuilder hex = new StringBuilder();
                for (byte b : data) {
                    hex.append(String.format("%02x", b & 0xFF));
                }
                return hex.toString();
            case 1:
                return data[0] != 0;
            case 2:
            case 5:
                byte[] four = new byte[4];
                System.arraycopy(data, 0, four, 4 - data.length, data.length);
                return ByteBuffer.wrap(four).getInt();
            case 3:
                return new String(data, StandardCharsets.UTF_8);
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return "BLEDpBean{id=" + id + ", type=" + type + "}";
    }
}
