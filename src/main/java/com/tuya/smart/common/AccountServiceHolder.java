package com.tuya.smart.common;

/**
 * The shared LAN gateway manager of the account's home.
 */
public class AccountServiceHolder {
    /**
     * Built once when the class loads; every caller gets this same manager.
     */
    private static final HgwManager INSTANCE = new HardwareGatewayManager();

    public static HgwManager getInstance() {
        return INSTANCE;
    }
}
