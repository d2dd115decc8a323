/*
 * Routes gateway install requests to the shared TuyaAPConfig instance. The credential overloads
 * start configuration, with or without a Context, and cancel stops it.
 */
package com.tuya.smart.common;

import android.content.Context;

import com.tuya.smart.config.TuyaAPConfig;

public class ApConfigServiceImpl implements HgwInstaller {

    private static HgwInstaller INSTANCE = new ApConfigServiceImpl();

    public static HgwInstaller getInstance(){
        return INSTANCE;
    }

    @Override
    public void install(String ssid, String password, String token) {
        TuyaAPConfig.getInstance().startConfig(ssid, password, token);
    }

    @Override
    public void install(Context context, String ssid, String password, String token) {
        TuyaAPConfig.getInstance().startConfig(context, ssid, password, token);
    }

    @Override
    public void cancel() {
        TuyaAPConfig.getInstance().stopConfig();
    }

    /**
     * Shares the install name with the other overloads, but passes only the token to ackUpdate
     * instead of starting a configuration.
     */
    @Override
    public void install(String token) {
        TuyaAPConfig.getInstance().ackUpdate(token);
    }
}
