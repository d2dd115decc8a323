/*
 * Builds a SigMeshSearchDeviceBean from one advertisement by copying the device, MAC, raw record,
 * RSSI, mesh beacon and name. When the service data is at least 16 bytes long, it also decodes a
 * product ID and a category from that data.
 */
package com.tuya.smart.common;

import android.bluetooth.BluetoothDevice;

import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;
import com.tuya.smart.android.blemesh.bean.SigMeshSearchDeviceBean;

public class SigMeshSearchUtils {
    private static final String TAG = "SigMeshSearchUtils";

    public static SearchDeviceBean createSearchDevice(BluetoothDevice device, byte[] scanRecord, byte[] serviceData, int rssi) {
        SigMeshSearchDeviceBean searchDeviceBean = new SigMeshSearchDeviceBean();
        searchDeviceBean.setType(1);
        searchDeviceBean.setDevice(device);
        searchDeviceBean.setMacAdress(device.getAddress());
        searchDeviceBean.setScanRecord(scanRecord);
        searchDeviceBean.setRssi(rssi);
        searchDeviceBean.setMeshBeacon(MeshBeaconUtils.parseBeacon(scanRecord));
        if (device != null) {
            searchDeviceBean.setMeshName(device.getName());
        }

        // Service data layout is bytes 0-5 MAC, 6-7 device type and 8-15 product ID; shorter data
        // leaves product ID and category unset, and any bytes past 16 are ignored.
        if (serviceData != null && serviceData.length >= 16) {
            byte[] macBytes = new byte[6];
            byte[] dataTypes = new byte[2];
            byte[] pid = new byte[8];

            System.arraycopy(serviceData, 0, macBytes, 0, 6);
            System.arraycopy(serviceData, 6, dataTypes, 0, 2);
            System.arraycopy(serviceData, 8, pid, 0, 8);
            String macString = HexUtils.toHexString(macBytes, ":");
            // The two type bytes are written in reverse order as lowercase hex, so bytes 0x01,
            // 0x2a give the category "2a01".
            String deviceType = String.format("%02x", dataTypes[1] & 0xFF) + String.format("%02x", dataTypes[0] & 0xFF);
            Logger.i(TAG, "mac:" + macString + "  type:" + deviceType + "  pidkey:" + ByteArrayHelper.bytesToString(pid));
            searchDeviceBean.setProductId(pid);
            searchDeviceBean.setCategory(deviceType);
        }

        return searchDeviceBean;
    }
}
