/*
 * Holds one float ratio constant whose default value is 1.1.
 */
package com.tuya.smart.common;

public class DefaultRatioConstants {
    public static final float DEFAULT_RATIO = 1.1F;
}
