// Stand-in for the BLE SDK API: what a scan reports: parsed devices (SINGLE) or every raw advert (NORMAL).
package com.tuya.smart.android.ble.api;

public enum ScanType {
    SINGLE, NORMAL
}
