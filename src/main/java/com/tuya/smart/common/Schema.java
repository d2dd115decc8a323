package com.tuya.smart.common;

/**
 * One dp of a device as a schema parser describes it: its code, dp id, value type and mode, the
 * value its category mapping gives it, and whether it is read locally.
 */
public class Schema {
    private String code;
    private String dpId;
    private String type;
    private String mode;
    /**
     * The mapping's runtime type depends on the category mapping, so readers must check it before
     * casting.
     */
    private Object mapping;
    private boolean local;


    /**
     * This leaves every field null and local false. The class has no setters.
     */
    public Schema() {
    }

    public Schema(String code, String dpId, String type, String mode, Object mapping, boolean local) {
        this.code = code;
        this.dpId = dpId;
        this.type = type;
        this.mode = mode;
        this.mapping = mapping;
        this.local = local;
    }

    public String getCode() {
        return code;
    }

    public String getDpId() {
        return dpId;
    }

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public Object getMapping() {
        return mapping;
    }

    public boolean isLocal() {
        return local;
    }
}
