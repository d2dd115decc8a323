/*
 * Release build constants. DEBUG is the literal false, so javac inlines it and can drop any code
 * it guards.
 */
package com.tuya.smart.common;

public final class NetworkSdkConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "tuya.network.sdk.android";
  public static final String FLAVOR = "";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
