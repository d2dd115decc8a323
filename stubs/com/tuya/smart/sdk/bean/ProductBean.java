// Stand-in for the smart-home SDK: a product and its standard schema.
package com.tuya.smart.sdk.bean;

public class ProductBean {
    private final String id;
    private final StandSchema sSchema;

    public ProductBean(String id, StandSchema sSchema) {
        this.id = id;
        this.sSchema = sSchema;
    }

    public String getId() { return id; }
    public StandSchema getsSchema() { return sSchema; }
}
