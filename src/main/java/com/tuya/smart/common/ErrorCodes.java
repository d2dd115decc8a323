/*
 * Collects the integer event codes this module reports, banded by flow: 1 and 2 are general, the
 * 100s cover pairing, the 200s connecting, the 300s firmware update and the 400s Wi-Fi entry. Many
 * codes mark a success or a step rather than a failure, so a code is an event label and not only
 * an error. describeCode turns a code back into its constant's name for logs, and falls back to a
 * generic label for values it does not list. The constants are compile-time constants, so callers
 * inline the numbers and must be recompiled if a value changes.
 */
package com.tuya.smart.common;

public class ErrorCodes {
    /**
     * These two codes sit below 100, outside every flow band, so they do not overlap any banded
     * value shown here.
     */
    public static final int DESTROY_CALLED = 1;
    public static final int SOMETHING_WRONG = 2;

    // 配网流程
    public static final int CONFIG_INIT_BEAN_ERROR = 100;
    /**
     * From here the steps come in error/success pairs with the error value first: 101/102,
     * 103/104, 105/106 and 107/108. Value 109 is left unassigned.
     */
    public static final int CONFIG_DEVICE_INFO_GET_ERROR = 101;
    public static final int CONFIG_DEVICE_INFO_GET_SUCCESS = 102;
    public static final int CONFIG_SERVER_REGISTER_ERROR = 103;
    public static final int CONFIG_SERVER_REGISTER_SUCCESS = 104;
    public static final int CONFIG_SERVER_ACTIVE_ERROR = 105;
    public static final int CONFIG_SERVER_ACTIVE_SUCCESS = 106;
    public static final int CONFIG_DEVICE_PAIR_ERROR = 107;
    public static final int CONFIG_DEVICE_PAIR_SUCCESS = 108;
    public static final int CONFIG_ERROR_AUTH_KEY = 110;
    public static final int CONFIG_TIME_OUT = 111;
    public static final int CONFIG_UNBIND_SUCCESS = 112;
    public static final int CONFIG_CANCEL = 113;
    /**
     * describeCode has no case for this value, so describeCode(114) returns "unknown 114".
     */
    public static final int CONFIG_RESERVED_114 = 114;
    public static final int CONFIG_DEVICE_RESET_PWD_ERROR = 115;

    // 连接流程
    public static final int CONNECT_ERROR_STAT = 200;
    public static final int CONNECT_ERROR_DISCOVER_SERVICE = 201;
    public static final int CONNECT_DISCOVER_SERVICE = 202;
    public static final int CONNECT_ERROR_NOTIFY = 203;
    public static final int CONNECT_NOTIFY_ONE = 204;
    public static final int CONNECT_NOTIFY_TWO = 205;
    public static final int CONNECT_DIRECTLY_ERROR = 206;
    public static final int CONNECT_DISCONNECT_ERROR = 207;

    // OTA流程
    public static final int BZS_DPS_UPDATE = 300;
    /**
     * The 300 band runs without gaps from 300 to 307, and each of those values has its own case in
     * describeCode.
     */
    public static final int BZS_OTA_START = 301;
    public static final int BZS_OTA_FILE_READY = 302;
    public static final int BZS_OTA_FILE_FAIL = 303;
    public static final int BZS_OTA_UPGRADE_FAIL = 304;
    public static final int BZS_OTA_UPGRADE_SUCCESS = 305;
    public static final int BZS_OTA_UPGRADE_PERCENT = 306;
    public static final int BZS_OTA_TIMEOUT = 307;

    // WIFI录入流程
    public static final int WIFI_PARAM_ERROR = 400;
    public static final int WIFI_CONFIG_INFO_SENDER_SUCCESS = 401;
    public static final int WIFI_CONFIG_INFO_SENDER_FAIL = 402;
    public static final int WIFI_CONFIG_CHECK_RESULT = 403;
    /**
     * Value 404 is skipped because the check-result codes jump from 403 to 405, so
     * describeCode(404) falls through to the default.
     */
    public static final int WIFI_CONFIG_CHECK_RESULT_SUCCESS = 405;
    public static final int WIFI_CONFIG_CHECK_RESULT_ERROR = 406;
    public static final int WIFI_CONFIG_CONNECT_SUCCESS = 407;
    public static final int WIFI_CONFIG_CONNECT_FAIL = 408;

    /**
     * Each case returns the constant's own identifier as text, so renaming a constant means
     * editing its string as well. Every case label is a distinct constant, so giving two listed
     * constants the same value would stop the switch from compiling, which keeps the labels one to
     * one.
     */
    public static String describeCode(int code) {
        switch (code) {
            case DESTROY_CALLED:
                return "DESTROY_CALLED";
            case SOMETHING_WRONG:
                return "SOMETHING_WRONG";
            case CONFIG_INIT_BEAN_ERROR:
                return "CONFIG_INIT_BEAN_ERROR";
            case CONFIG_DEVICE_INFO_GET_ERROR:
                return "CONFIG_DEVICE_INFO_GET_ERROR";
            case CONFIG_DEVICE_INFO_GET_SUCCESS:
                return "CONFIG_DEVICE_INFO_GET_SUCCESS";
            case CONFIG_SERVER_REGISTER_ERROR:
                return "CONFIG_SERVER_REGISTER_ERROR";
            case CONFIG_SERVER_REGISTER_SUCCESS:
                return "CONFIG_SERVER_REGISTER_SUCCESS";
            case CONFIG_SERVER_ACTIVE_ERROR:
                return "CONFIG_SERVER_ACTIVE_ERROR";
            case CONFIG_DEVICE_PAIR_ERROR:
                return "CONFIG_DEVICE_PAIR_ERROR";
            case CONFIG_SERVER_ACTIVE_SUCCESS:
                return "CONFIG_SERVER_ACTIVE_SUCCESS";
            case CONFIG_DEVICE_PAIR_SUCCESS:
                return "CONFIG_DEVICE_PAIR_SUCCESS";
            case CONFIG_DEVICE_RESET_PWD_ERROR:
                return "CONFIG_DEVICE_RESET_PWD_ERROR";
            case CONFIG_ERROR_AUTH_KEY:
                return "CONFIG_ERROR_AUTH_KEY";
            case CONFIG_UNBIND_SUCCESS:
                return "CONFIG_UNBIND_SUCCESS";
            case CONFIG_TIME_OUT:
                return "CONFIG_TIME_OUT";
            case CONFIG_CANCEL:
                return "CONFIG_CANCEL";
            case CONNECT_ERROR_STAT:
                return "CONNECT_ERROR_STAT";
            case CONNECT_ERROR_DISCOVER_SERVICE:
                return "CONNECT_ERROR_DISCOVER_SERVICE";
            case CONNECT_DISCOVER_SERVICE:
                return "CONNECT_DISCOVER_SERVICE";
            case CONNECT_ERROR_NOTIFY:
                return "CONNECT_ERROR_NOTIFY";
            case CONNECT_NOTIFY_ONE:
                return "CONNECT_NOTIFY_ONE";
            case CONNECT_NOTIFY_TWO:
                return "CONNECT_NOTIFY_TWO";
            case CONNECT_DIRECTLY_ERROR:
                return "CONNECT_DIRECTLY_ERROR";
            case CONNECT_DISCONNECT_ERROR:
                return "CONNECT_DISCONNECT_ERROR";
            case BZS_DPS_UPDATE:
                return "BZS_DPS_UPDATE";
            case BZS_OTA_START:
                return "BZS_OTA_START";
            case BZS_OTA_FILE_READY:
                return "BZS_OTA_FILE_READY";
            case BZS_OTA_FILE_FAIL:
                return "BZS_OTA_FILE_FAIL";
            case BZS_OTA_UPGRADE_FAIL:
                return "BZS_OTA_UPGRADE_FAIL";
            case BZS_OTA_UPGRADE_SUCCESS:
                return "BZS_OTA_UPGRADE_SUCCESS";
            case BZS_OTA_UPGRADE_PERCENT:
                return "BZS_OTA_UPGRADE_PERCENT";
            case BZS_OTA_TIMEOUT:
                return "BZS_OTA_TIMEOUT";
            case WIFI_PARAM_ERROR:
                return "WIFI_PARAM_ERROR";
            case WIFI_CONFIG_INFO_SENDER_SUCCESS:
                return "WIFI_CONFIG_INFO_SENDER_SUCCESS";
            case WIFI_CONFIG_INFO_SENDER_FAIL:
                return "WIFI_CONFIG_INFO_SENDER_FAIL";
            case WIFI_CONFIG_CHECK_RESULT:
                return "WIFI_CONFIG_CHECK_RESULT";
            case WIFI_CONFIG_CHECK_RESULT_SUCCESS:
                return "WIFI_CONFIG_CHECK_RESULT_SUCCESS";
            case WIFI_CONFIG_CHECK_RESULT_ERROR:
                return "WIFI_CONFIG_CHECK_RESULT_ERROR";
            case WIFI_CONFIG_CONNECT_SUCCESS:
                return "WIFI_CONFIG_CONNECT_SUCCESS";
            case WIFI_CONFIG_CONNECT_FAIL:
                return "WIFI_CONFIG_CONNECT_FAIL";
            // Any value without a case ends here: describeCode(0) gives "unknown 0" and
            // describeCode(-5) gives "unknown -5".
            default:
                return "unknown " + code;
        }

    }
}
