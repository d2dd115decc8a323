package com.tuya.smart.common;

import java.util.UUID;

/**
 * The mesh proxy service of the Bluetooth mesh profile: data in and data out.
 */
public class GattUuids {
    public static final UUID writeServiceUuid = UUID.fromString("00001828-0000-1000-8000-00805f9b34fb");
    public static final UUID writeCharacteristicUuid = UUID.fromString("00002add-0000-1000-8000-00805f9b34fb");
    public static final UUID notifyServiceUuid = UUID.fromString("00001828-0000-1000-8000-00805f9b34fb");
    public static final UUID notifyCharacteristicUuid = UUID.fromString("00002ade-0000-1000-8000-00805f9b34fb");
}
