/*
 * Numeric codes for device categories. BleDeviceScanner's notify code compares against the
 * literals 100 and 200 rather than these fields.
 */
package com.tuya.smart.common;

public class BleCategory {
    public static int CATEGORY_SINGLE = 100;

    public static int CATEGORY_SINGLE_RESET = 101;
    public static int CATEGORY_WIFI = 200;
    public static int CATEGORY_SUB_DEVICE = 300;
    public static int CATEGORY_SUB_DEVICE_BIND = 301;
    public static int CATEGORY_SUB_DEVICE_UNBIND = 302;
}
