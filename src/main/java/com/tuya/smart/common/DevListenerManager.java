/*
 * Fans one device's events out to many listeners. The constructor builds a BleWifiDeviceMonitor
 * for the device id and uuid and gives it a single IDevListener. That listener forwards each of
 * its five events to every listener registered here. publishDps feeds BLE dps into the same
 * monitor, and removeAll detaches the listeners and finishes the monitor.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.api.IDevListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of a Wi-Fi and BLE device: one BleWifiDeviceMonitor merges both channels' events
 * and each listener hears them.
 */
public class DevListenerManager {
    /**
     * A copy-on-write list, so listeners can be added or cleared while an event loop is iterating
     * without a ConcurrentModificationException.
     */
    private final List<IDevListener> listeners = new CopyOnWriteArrayList<>();
    private final BleWifiDeviceMonitor monitor;

    public DevListenerManager(String devId, String uuid) {
        monitor = new BleWifiDeviceMonitor(devId, uuid);
        // The only listener the monitor has. Every event reaches the registered listeners through
        // it, in the order they were added.
        monitor.setDevListener(new IDevListener() {
            @Override
            public void onDpUpdate(String id, String dps) {
                for (IDevListener listener : listeners) {
                    listener.onDpUpdate(id, dps);
                }
            }

            @Override
            public void onRemoved(String id) {
                for (IDevListener listener : listeners) {
                    listener.onRemoved(id);
                }
            }

            @Override
            public void onStatusChanged(String id, boolean online) {
                for (IDevListener listener : listeners) {
                    listener.onStatusChanged(id, online);
                }
            }

            @Override
            public void onNetworkStatusChanged(String id, boolean status) {
                for (IDevListener listener : listeners) {
                    listener.onNetworkStatusChanged(id, status);
                }
            }

            @Override
            public void onDevInfoUpdate(String id) {
                for (IDevListener listener : listeners) {
                    listener.onDevInfoUpdate(id);
                }
            }
        });
    }

    public void addListener(IDevListener listener) {
        // Skips a listener that is already registered, so each one hears every event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Dps sent over BLE, reported to the listeners as the device's. */
    public void publishDps(String devId, String dps) {
        // Goes through the monitor rather than straight to the listeners, so BLE dps arrive the
        // same way as its other events.
        monitor.onResult(devId, dps);
    }

    /** Drops every listener and ends the monitor. */
    public void removeAll() {
        // Listeners are cleared before the monitor ends, so any event the monitor sends while
        // finishing reaches no one.
        listeners.clear();
        monitor.onFinished();
    }
}
