// Stand-in for the BLE scanner library: what a scan request keeps.
package com.tuya.sdk.blescan;

public enum FilterTypeEnum {
    ADD
}
