// Stand-in for the BLE scanner library: one advert the radio heard.
package com.tuya.sdk.blescan;

import android.bluetooth.BluetoothDevice;

public class ScanLeBean {
    public BluetoothDevice device;
    /** What a scan filter made of the advert. */
    public Object parseObject;
    public String name;
    public String address;
    public int rssi;
    public byte[] scanRecord;

    /** An advert of a device the phone can address. */
    public ScanLeBean(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this(device.getName(), device.getAddress(), rssi, scanRecord);
        this.device = device;
    }

    public ScanLeBean(String name, String address, int rssi, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }
}
