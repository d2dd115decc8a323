/*
 * Holds one shared int constant, ZERO, whose value is 0.
 */
package com.tuya.smart.common;

public class DefaultValues {
    public static final int ZERO = 0;

}
