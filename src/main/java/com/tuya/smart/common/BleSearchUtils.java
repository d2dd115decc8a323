package com.tuya.smart.common;

import android.bluetooth.BluetoothDevice;

import com.tuya.sdk.sigmesh.bean.ScanRecord;
import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;

/**
 * Builds a mesh search bean from an advert: the mesh name is the advert's local name, and the mesh
 * address the first two bytes of its manufacturer data, little-endian.
 */
public class BleSearchUtils {

    /** Null when the advert can't be read or has no device. */
    public static SearchDeviceBean createBleDevice(BluetoothDevice device, byte[] scanRecord, int rssi) {
        // Parsed before the device check. A null record means the bytes could not be read.
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        if (device == null || record == null) {
            return null;
        }
        SearchDeviceBean bean = new SearchDeviceBean();
        bean.setDevice(device);
        bean.setMacAdress(device.getAddress());
        bean.setScanRecord(scanRecord);
        bean.setRssi(rssi);
        // Falls back to the system's device name when the advert carries no local name.
        bean.setMeshName(record.getDeviceName() != null ? record.getDeviceName() : device.getName());
        bean.setMeshBeacon(MeshBeaconUtils.parseBeacon(scanRecord));
        byte[] manufacturer = record.getManufacturerData();
        if (manufacturer != null && manufacturer.length >= 2) {
            // Manufacturer data {0x34, 0x12, ...} gives mesh address 0x1234. With fewer than 2
            // bytes, the address is left unset.
            bean.setMeshAddress((manufacturer[0] & 0xFF) | (manufacturer[1] & 0xFF) << 8);
        }
        return bean;
    }
}
