// Stand-in for the BLE scanner library: which adverts a scan request reports.
package com.tuya.sdk.blescan;

public interface ScanFilter {
    /** True to report the advert. */
    boolean filter(ScanLeBean bean);

    /** True to report the advert without the response's own filtering. */
    boolean filterOnly(ScanLeBean bean);
}
