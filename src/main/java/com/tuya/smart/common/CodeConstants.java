/*
 * Holds one shared error code, kept as a string constant.
 */
package com.tuya.smart.common;

public class CodeConstants {
    public static final String ERROR_CODE = "11005";
}
