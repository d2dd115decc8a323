/*
 * Hands out one eagerly created HardwareServiceImpl, seen by callers only as HardwareService.
 */
package com.tuya.smart.common;

public class ProviderHolder {
    private static final HardwareServiceImpl provider = new HardwareServiceImpl();

    public static HardwareService getProvider() {
        return provider;
    }

}
