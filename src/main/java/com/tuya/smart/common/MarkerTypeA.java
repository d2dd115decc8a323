/*
 * Empty class declaring no fields, methods or constructors of its own.
 */
package com.tuya.smart.common;

public class MarkerTypeA {
}
