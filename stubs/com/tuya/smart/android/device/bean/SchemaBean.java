// Stand-in for the smart-home SDK: one data point of a device's schema.
package com.tuya.smart.android.device.bean;

public class SchemaBean {
    public String code;
    public String id;
    public String iconname;
    public String mode;
    public boolean passive;
    /** JSON of the value's type, such as {"type":"bool"} or {"type":"value","min":0,"max":100}. */
    public String property;
    public String schemaType;
    public String type;
    public String name;

    public String getId() { return id; }
    public String getCode() { return code; }
    public String getType() { return type; }
    public String getSchemaType() { return schemaType; }
    public String getProperty() { return property; }
}
