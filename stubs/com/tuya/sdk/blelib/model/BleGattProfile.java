// Stand-in for the BLE client library: the services a connected device offers.
package com.tuya.sdk.blelib.model;

import java.util.List;

public class BleGattProfile {
    private final List<BleGattService> services;

    public BleGattProfile(List<BleGattService> services) {
        this.services = services;
    }

    public List<BleGattService> getServices() {
        return services;
    }

    /** The service with that uuid, or null. */
    public BleGattService getService(java.util.UUID uuid) {
        for (BleGattService service : services) {
            if (service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }
}
