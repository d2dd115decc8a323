/*
 * Contract for checking an int value against a dp, with an optional int devId.
 */
package com.tuya.smart.common;

public interface DpValueChecker {

    boolean checkValue(String dp, int value);

    boolean checkValue(String dpCode, int intValue, int devId);
}
