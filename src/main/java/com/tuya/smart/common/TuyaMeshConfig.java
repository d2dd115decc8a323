/*
 * Build constants for com.tuya.smart.tuyamesh. DEBUG comes from parsing a string, so it is a
 * runtime value that callers read instead of inlining.
 */
package com.tuya.smart.common;

public final class TuyaMeshConfig {
  public static final String PACKAGE_NAME = "com.tuya.smart.tuyamesh";
  public static final String BUILD_TYPE = "debug";
  @Deprecated public static final String PACKAGE_NAME_LEGACY = "com.tuya.smart.tuyamesh";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
