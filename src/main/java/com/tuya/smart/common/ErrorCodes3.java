/*
 * Holds one error code constant, kept as a string rather than a number.
 */
package com.tuya.smart.common;

public class ErrorCodes3 {
    public static final String ERROR_CODE_11005 = "11005";
}
