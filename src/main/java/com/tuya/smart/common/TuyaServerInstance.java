/*
 * Supplies one lazily created ITuyaServer whose connection check is answered by
 * ConnectionManager's isConnected.
 */
package com.tuya.smart.common;

import com.tuya.smart.home.sdk.api.ITuyaServer;

public class TuyaServerInstance implements ITuyaServer {


    private volatile static TuyaServerInstance instance;

    /**
     * The whole method is synchronized on the class, so only one caller at a time can reach the
     * creation step.
     */
    public static synchronized ITuyaServer getInstance() {
        if (instance == null) {
            synchronized (TuyaServerInstance.class) {
                if (instance == null) {
                    instance = new TuyaServerInstance();
                }
            }
        }
        return instance;
    }
    @Override
    public boolean isServerConnect() {
        return ConnectionManager.getInstance().isConnected();
    }
}
