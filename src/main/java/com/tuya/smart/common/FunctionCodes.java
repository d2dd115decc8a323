/*
 * Holds the integer function codes of the device protocol, split into codes this side sends and
 * codes it receives, and maps each code to a readable name for logs. getFunctionName switches on
 * these constants, so a new code needs its own case there or it prints as unknown.
 */
package com.tuya.smart.common;

public class FunctionCodes {
    //发送方发送
    public static final int SENDER_DEVICE_INFO = 0x00;
    /**
     * Alias with the same value 0 as SENDER_DEVICE_INFO, so getFunctionName names it
     * FUN_SENDER_DEVICE_INFO.
     */
    public static final int DEFAULT_SENDER_DEVICE_INFO = 0x00;
    public static final int SENDER_PAIR = 0x01;
    public static final int SENDER_DPS = 0x02;
    /**
     * Alias for value 2, so it logs as FUN_SENDER_DPS.
     */
    public static final int SENDER_DPS_ALT = 0x02;
    public static final int SENDER_DEVICE_STATUS = 0x03;
    public static final int SENDER_UNBIND = 0x05;
    public static final int SENDER_FORCE_UNBIND = 0x14;    // 20
    public static final int SENDER_DEVICE_RESET = 0x06;
    public static final int SENDER_WIFI_INFO = 0x21;
    public static final int SENDER_OTA_START = 0x0C;
    public static final int SENDER_OTA_FILE = 0x0D;
    public static final int SENDER_OTA_OFFSET = 0x0E;
    public static final int SENDER_OTA_UPGRADE = 0x0F;
    public static final int SENDER_OTA_OVER = 0x10;

    //接收方接收
    public static final int RECEIVE_DP = 0x8001;
    /**
     * Like RECEIVE_DP, the time codes carry the 0x8000 bit, while RECEIVE_CONFIG_RESULT at 0x22
     * does not.
     */
    public static final int RECEIVE_TIME_DP = 0x8003;
    public static final int RECEIVE_CONFIG_RESULT = 0x22;
    public static final int RECEIVE_TIME1_REQ = 0x8011;
    public static final int RECEIVE_TIME2_REQ = 0x8012;


    public static String getFunctionName(int fun) {
        // A Java switch allows each value only once, so aliases share their original's case. Any
        // unlisted value, such as 4, returns "unknown code = 4".
        switch (fun) {
            case SENDER_DEVICE_INFO:
                return "FUN_SENDER_DEVICE_INFO";
            case SENDER_PAIR:
                return "FUN_SENDER_PAIR";
            case SENDER_DPS:
                return "FUN_SENDER_DPS";
            case SENDER_DEVICE_STATUS:
                return "FUN_SENDER_DEVICE_STATUS";
            case SENDER_UNBIND:
                return "FUN_SENDER_UNBIND";
            case SENDER_FORCE_UNBIND:
                return "FUN_SENDER_FORCE_UNBIND";
            case SENDER_DEVICE_RESET:
                return "FUN_SENDER_DEVICE_RESET";
            case SENDER_WIFI_INFO:
                return "FUN_SENDER_WIFI_INFO";
            case RECEIVE_CONFIG_RESULT:
                return "FUN_RECEIVE_CONFIG_RESULT";
            case SENDER_OTA_START:
                return "FUN_SENDER_OTA_START";
            case SENDER_OTA_FILE:
                return "FUN_SENDER_OTA_FILE";
            case SENDER_OTA_OFFSET:
                return "FUN_SENDER_OTA_OFFSET";
            case SENDER_OTA_UPGRADE:
                return "FUN_SENDER_OTA_UPGRADE";
            case SENDER_OTA_OVER:
                return "FUN_SENDER_OTA_OVER";
            case RECEIVE_DP:
                return "FUN_RECEIVE_DP";
            case RECEIVE_TIME_DP:
                return "FUN_RECEIVE_TIME_DP";
            case RECEIVE_TIME1_REQ:
                return "FUN_RECEIVE_TIME1_REQ";
            case RECEIVE_TIME2_REQ:
                return "FUN_RECEIVE_TIME2_REQ";
            default:
                return "unknown code = " + fun;
        }
    }
}
