/*
 * Ties gateway event outcomes to the shared TuyaEZConfig. A success stops configuration, and an
 * error starts it again with the supplied ssid, password and token.
 */
package com.tuya.smart.common;

import com.tuya.smart.config.TuyaEZConfig;

public class EzConfigServiceImpl implements HgwEventListener {

    private static final EzConfigServiceImpl INSTANCE = new EzConfigServiceImpl();

    public static HgwEventListener getInstance(){
        return INSTANCE;
    }

    @Override
    public void onSuccess() {
        TuyaEZConfig.getInstance().stopConfig();
    }

    @Override
    public void onError(String ssid, String password, String token) {
        TuyaEZConfig.getInstance().startConfig(ssid, password, token);
    }

}
