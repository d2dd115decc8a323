// Stand-in for the smart-home SDK: a product and its standard schema.
package com.tuya.smart.sdk.bean;

public class ProductBean {
    private final String id;
    private final StandSchema sSchema;
    private boolean wifi;
    private boolean bluetooth;

    public ProductBean(String id, StandSchema sSchema) {
        this.id = id;
        this.sSchema = sSchema;
    }

    public ProductBean(String id, boolean wifi, boolean bluetooth) {
        this(id, (StandSchema) null);
        this.wifi = wifi;
        this.bluetooth = bluetooth;
    }

    /** Whether the product's devices reach the cloud over Wi-Fi. */
    public boolean hasWifi() { return wifi; }
    public boolean hasBluetooth() { return bluetooth; }

    public String getId() { return id; }
    public StandSchema getsSchema() { return sSchema; }
}
