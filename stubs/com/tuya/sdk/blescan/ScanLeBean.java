// Stand-in for the BLE scanner library: one advert the radio heard.
package com.tuya.sdk.blescan;

public class ScanLeBean {
    public String name;
    public String address;
    public int rssi;
    public byte[] scanRecord;

    public ScanLeBean(String name, String address, int rssi, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }
}
