// Stand-in for the BLE scanner library: the scanner an app uses.
package com.tuya.sdk.blescan;

public interface ITuyaBleScanner {
    void addScanRequest(ScanRequest request);

    void removeScanRequest(ScanRequest request);
}
