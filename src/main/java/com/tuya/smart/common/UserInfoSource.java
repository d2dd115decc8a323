/*
 * Supplies per-user values: a cache path, session id and ecode digest.
 */
package com.tuya.smart.common;

/**
 * 用户信息提供者接口
 */
public interface UserInfoSource {
    String getCachePath();
    String getSid();
    String getEcodeDigest();
}
