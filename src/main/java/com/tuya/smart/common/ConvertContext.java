package com.tuya.smart.common;

/**
 * What a schema parser may need to convert a dp value: the device and the dp's schema.
 */
public class ConvertContext {
    /**
     * Both values are set once, at construction.
     */
    private final String devId;
    private final Schema schema;

    public ConvertContext(String devId, Schema schema) {
        this.devId = devId;
        this.schema = schema;
    }

    public String getDevId() {
        return devId;
    }

    public Schema getSchema() {
        return schema;
    }
}
