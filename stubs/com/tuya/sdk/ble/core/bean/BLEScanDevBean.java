// Stand-in for the BLE SDK: a device found by a BLE scan, as its advert describes it.
package com.tuya.sdk.ble.core.bean;

public class BLEScanDevBean {
    public String name;
    public String address;
    public int rssi;
    public byte[] scanRecord;
    public boolean isBind;
    public int version;
    public String productId;
    public byte[] productIdRaw;
    public String devUuId;
    public String mac;
    public boolean support;
    public boolean isProductKey;
    public int index;
    /** The BleCategory that picks the controller. */
    public int deviceType;

    public BLEScanDevBean(String name, String address, int rssi, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public void setBLEDevBeanInfo(boolean isBind, int version, String productId, byte[] productIdRaw, String devUuId,
                                  int index, int deviceType) {
        setBLEDevBeanInfo(isBind, version, productId, productIdRaw, devUuId, null, false, false, index, deviceType);
    }

    public void setBLEDevBeanInfo(boolean isBind, int version, String productId, byte[] productIdRaw, String devUuId,
                                  String mac, boolean support, boolean isProductKey, int index, int deviceType) {
        this.isBind = isBind;
        this.version = version;
        this.productId = productId;
        this.productIdRaw = productIdRaw;
        this.devUuId = devUuId;
        this.mac = mac;
        this.support = support;
        this.isProductKey = isProductKey;
        this.index = index;
        this.deviceType = deviceType;
    }
}
