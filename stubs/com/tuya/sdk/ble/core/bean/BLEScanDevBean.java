// Stand-in for the BLE SDK: a device found by a BLE scan, as its advert describes it.
package com.tuya.sdk.ble.core.bean;

public class BLEScanDevBean {
    public String name;
    public String address;
    public int rssi;
    public String deviceName;
    public boolean support5G;
    public byte[] scanRecord;
    public boolean isBind;
    public int version;
    public String productId;
    public byte[] productIdRaw;
    public String devUuId;
    public String mac;
    public boolean isProductKey;
    public int category;
    /** The BleCategory that picks the controller. */
    public int deviceType;

    public BLEScanDevBean(String name, String address, int rssi, byte[] scanRecord) {
        this.name = name;
        this.deviceName = name;
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public boolean isDevUUIDEquals(BLEScanDevBean other) {
        return devUuId != null && devUuId.equals(other.devUuId);
    }

    public boolean isAddressEquals(BLEScanDevBean other) {
        return address != null && address.equals(other.address);
    }

    /** Takes over what another scan of the same device says. */
    public void copyObj(BLEScanDevBean other) {
        name = other.name;
        address = other.address;
        rssi = other.rssi;
        scanRecord = other.scanRecord;
        setBLEDevBeanInfo(other.isBind, other.version, other.productId, other.productIdRaw, other.devUuId, other.mac,
                other.support5G, other.isProductKey, other.category, other.deviceType);
    }

    public void setBLEDevBeanInfo(boolean isBind, int version, String productId, byte[] productIdRaw, String devUuId,
                                  int category, int deviceType) {
        setBLEDevBeanInfo(isBind, version, productId, productIdRaw, devUuId, null, false, false, category, deviceType);
    }

    public void setBLEDevBeanInfo(boolean isBind, int version, String productId, byte[] productIdRaw, String devUuId,
                                  String mac, boolean support5G, boolean isProductKey, int category, int deviceType) {
        this.isBind = isBind;
        this.version = version;
        this.productId = productId;
        this.productIdRaw = productIdRaw;
        this.devUuId = devUuId;
        this.mac = mac;
        this.support5G = support5G;
        this.isProductKey = isProductKey;
        this.category = category;
        this.deviceType = deviceType;
    }
}
