// Stand-in for the SIG-mesh SDK: an advert's parsed elements, read by Android's own parser.
package com.tuya.sdk.sigmesh.bean;

import android.os.ParcelUuid;

import java.util.List;

public class ScanRecord {
    private final android.bluetooth.le.ScanRecord record;

    private ScanRecord(android.bluetooth.le.ScanRecord record) {
        this.record = record;
    }

    /** Null when the bytes are not an advert. */
    public static ScanRecord parseFromBytes(byte[] bytes) {
        android.bluetooth.le.ScanRecord record = bytes == null ? null : android.bluetooth.le.ScanRecord.parseFromBytes(bytes);
        return record == null ? null : new ScanRecord(record);
    }

    public List<ParcelUuid> getServiceUuids() {
        return record.getServiceUuids();
    }

    public byte[] getServiceData(ParcelUuid uuid) {
        return record.getServiceData(uuid);
    }

    public String getDeviceName() {
        return record.getDeviceName();
    }

    /** The first manufacturer element's data, or null. */
    public byte[] getManufacturerData() {
        return record.getManufacturerSpecificData().size() == 0 ? null : record.getManufacturerSpecificData().valueAt(0);
    }
}
