/*
 * Build constants for com.tuya.smart.sweeper. The deprecated legacy name equals PACKAGE_NAME, and
 * DEBUG is parsed at runtime, so callers read it rather than inlining it.
 */
package com.tuya.smart.common;

public final class SweeperConfig {
  public static final String PACKAGE_NAME = "com.tuya.smart.sweeper";
  public static final String BUILD_TYPE = "debug";
  @Deprecated public static final String PACKAGE_NAME_LEGACY = "com.tuya.smart.sweeper";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "3.13.0";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
