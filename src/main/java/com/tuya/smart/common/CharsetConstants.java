/*
 * Holds the charset name UTF-8 as a shared string constant.
 */
package com.tuya.smart.common;

public class CharsetConstants {
    public static final String ENCODING = "UTF-8";
}
