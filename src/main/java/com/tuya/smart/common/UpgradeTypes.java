/*
 * Holds three public int constants, 1, 3 and 4, named as upgrade types.
 */
package com.tuya.smart.common;

public class UpgradeTypes {
    public static final int TYPE_1 = 1;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
}
