/*
 * Compile-time constants grouped by area: BLE config names and keys at the top, BLE connect names
 * in one nested class, and Wi-Fi config and event names in the other. The code here only declares
 * these values.
 */
package com.tuya.smart.common;

public class BleConfigConstants {
    public static final String CONFIG_KEY = "c0430632c2629824f8f6f5ed7db11287";

    public static final String BLE_CONFIG_NAME = "ble_config_ble";

    public static final String BLE_CONFIG_SECURITY_NAME = "ble_config_ble_security";

    public static final String CONFIG_SECURITY_KEY = "a5edb7fb59a6b10ff6959150ddf73388";

    /**
     * MODE_1 to MODE_6 are the consecutive ints 1 to 6. As static final primitives they are
     * inlined into the classes that use them, so those classes must be recompiled after any
     * change.
     */
    public static final int MODE_1 = 1;

    public static final int MODE_2 = 2;

    public static final int MODE_3 = 3;

    public static final int MODE_4 = 4;

    public static final int MODE_5 = 5;

    public static final int MODE_6 = 6;


    /**
     * Connect-related names, split into a plain and a security name for both the normal and the
     * direct connect case, like the pair in the outer class.
     */
    public static class ConnectConstants {
        public static final String CONNECT_KEY = "c29bb3a9fe300fcc9dee70068309a5c5";

        public static final String CONNECT_BLE_NAME = "ble_connect_ble";

        public static final String CONNECT_BLE_SECURITY_NAME = "ble_connect_ble_security";

        public static final String DIRECT_CONNECT_BLE_NAME = "ble_direct_connect_ble";

        public static final String DIRECT_CONNECT_BLE_SECURITY_NAME = "ble_direct_connect_ble_security";
    }


    /**
     * Wi-Fi config values: a key, the token field name, two config names, and the event names
     * further down.
     */
    public static class WifiConfigConstants {

        public static final String WIFI_CONFIG_KEY = "9bdc5e88ec8589fbe7fd49847ef5bc61";

        public static final String TOKEN_KEY = "token";

        public static final String WIFI_CONFIG_BLE_NAME = "wifi_config_ble_wifi";

        public static final String WIFI_CONFIG_BLE_2_NAME = "wifi_config_ble_wifi_2";

        // 获取token 失败
        public static final String TOKEN_FAILURE_NAME = "token_failure";

        // 设备上线
        public static final String ONLINE_NAME = "online";

        // 更新设备信息
        public static final String UPDATE_DEVICE_NAME = "update_device";

        /**
         * Unlike the neighbouring event names, the update failure and error names have no comments
         * of their own.
         */
        public static final String UPDATE_DEVICE_FAILURE_NAME = "update_device_failure";

        public static final String ERROR_NAME = "error";
    }
}
