// Stand-in for the BLE scanner library: a scan request's events.
package com.tuya.sdk.blescan;

public interface LeScanResponse {
    void onScanStart();

    void onScanCancel();

    void onScanStop();

    void onDeviceFounded(ScanLeBean bean);
}
