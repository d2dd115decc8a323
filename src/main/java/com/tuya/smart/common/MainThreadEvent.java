/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.tuya.smart.common;

public class MainThreadEvent {
}
