// Stand-in for the mesh SDK: a mesh device found by a scan: its Bluetooth device, advert, mesh
// name and address, product id and category.
package com.tuya.smart.android.blemesh.bean;

import android.bluetooth.BluetoothDevice;

public class SearchDeviceBean {
    private int type;
    private BluetoothDevice device;
    private String macAdress;
    private byte[] scanRecord;
    private int rssi;
    private byte[] meshBeacon;
    private String meshName;
    private int meshAddress = -1;
    private byte[] productId;
    private String category;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public BluetoothDevice getDevice() { return device; }
    public void setDevice(BluetoothDevice device) { this.device = device; }
    public String getMacAdress() { return macAdress; }
    public void setMacAdress(String macAdress) { this.macAdress = macAdress; }
    public byte[] getScanRecord() { return scanRecord; }
    public void setScanRecord(byte[] scanRecord) { this.scanRecord = scanRecord; }
    public int getRssi() { return rssi; }
    public void setRssi(int rssi) { this.rssi = rssi; }
    public byte[] getMeshBeacon() { return meshBeacon; }
    public void setMeshBeacon(byte[] meshBeacon) { this.meshBeacon = meshBeacon; }
    public String getMeshName() { return meshName; }
    public void setMeshName(String meshName) { this.meshName = meshName; }
    public int getMeshAddress() { return meshAddress; }
    public void setMeshAddress(int meshAddress) { this.meshAddress = meshAddress; }
    public byte[] getProductId() { return productId; }
    public void setProductId(byte[] productId) { this.productId = productId; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
}
