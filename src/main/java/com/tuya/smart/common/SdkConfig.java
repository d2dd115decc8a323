/*
 * Static build settings for the SDK: hardware package name, an enabled flag, build type and
 * version code and name.
 */
package com.tuya.smart.common;

public final class SdkConfig {
  public static final String HARDWARE_PACKAGE = "com.tuya.sdk.hardware";

  /**
   * Because the value comes from a method call, this is not a compile-time constant, so callers
   * read it at runtime instead of inlining it.
   */
  public static final boolean ENABLED = Boolean.parseBoolean("true");

  @Deprecated
  public static final String LEGACY_HARDWARE_PACKAGE = "com.tuya.sdk.hardware";

  public static final String BUILD_TYPE = "debug";

  public static final String EMPTY_STRING = "";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0";
}
