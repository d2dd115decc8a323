/*
 * Holds Bluetooth LE service and characteristic UUIDs, each a 16-bit short value placed in the
 * standard Bluetooth base UUID, with each service listed before the characteristic paired with it.
 */
package com.tuya.smart.common;

import java.util.UUID;

/**
 * 蓝牙相关 UUID 常量
 */
public class BleUuids {
    public static UUID SERVICE_1910 = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    public static UUID CHARACTERISTIC_2B11 = UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb");
    /**
     * Has the same value as SERVICE_1910, so UUID.equals treats the two as one service.
     */
    public static UUID SERVICE_1910_ALT = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    public static UUID CHARACTERISTIC_2B10 = UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb");
    public static UUID SERVICE_1912 = UUID.fromString("00001912-0000-1000-8000-00805f9b34fb");
    public static UUID CHARACTERISTIC_2B12 = UUID.fromString("00002b12-0000-1000-8000-00805f9b34fb");
    public static UUID SERVICE_1920 = UUID.fromString("00001920-0000-1000-8000-00805f9b34fb");
    public static UUID CHARACTERISTIC_2B23 = UUID.fromString("00002b23-0000-1000-8000-00805f9b34fb");
    /**
     * Has the same value as SERVICE_1920, so either field matches the same service.
     */
    public static UUID SERVICE_1920_ALT = UUID.fromString("00001920-0000-1000-8000-00805f9b34fb");
    public static UUID CHARACTERISTIC_2B24 = UUID.fromString("00002b24-0000-1000-8000-00805f9b34fb");
}
