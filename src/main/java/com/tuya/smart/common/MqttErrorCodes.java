/*
 * Collects the string error codes and small integer codes used for MQTT failures as plain
 * constants, with no lookup or mapping.
 */
package com.tuya.smart.common;

/**
 * MQTT错误码常量
 */
public class MqttErrorCodes {
    public static final String ERROR_F001 = "F001";
    public static final String ERROR_F002 = "F002";
    public static final String ERROR_F003 = "F003";
    public static final String ERROR_F004 = "F004";
    public static final String ERROR_F005 = "F005";
    public static final String ERROR_11005 = "11005";
    
    public static final int CODE_ONE = 1;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    
    /**
     * Private, so only code inside this class can read it.
     */
    private static final String ERROR_PREFIX = "F0";
}
