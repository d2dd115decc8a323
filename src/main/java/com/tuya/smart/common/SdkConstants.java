/*
 * Fixed SDK build and version values, plus the package name of the MQTT protocol module.
 */
package com.tuya.smart.common;

/**
 * SDK 通用常量定义
 */
public final class SdkConstants {
    
    // SDK信息常量
    public static final String BUILD_TYPE = "debug";
    public static final String EMPTY_SUFFIX = "";
    
    // 版本相关常量
    public static final int PROTOCOL_VERSION_CODE = 9;
    public static final String VERSION_NAME = "3.13.0";
    
    // 环境相关常量
    public static final boolean DEBUG_ENABLED = Boolean.parseBoolean("true");
    
    // 包名相关
    @Deprecated
    public static final String LEGACY_PROTOCOL_PACKAGE = "com.tuya.sdk.mqttprotocol";
    /**
     * Holds the same string as the deprecated LEGACY_PROTOCOL_PACKAGE, so switching to this
     * constant changes no value.
     */
    public static final String PROTOCOL_PACKAGE = "com.tuya.sdk.mqttprotocol";
}
