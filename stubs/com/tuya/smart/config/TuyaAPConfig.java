// Stand-in for the smart-home SDK's AP (the device's own access point) Wi-Fi pairing radio: a plain stand-in that keeps what
// it was asked to send; it sends nothing.
package com.tuya.smart.config;

import android.content.Context;

public final class TuyaAPConfig {
    private static final TuyaAPConfig INSTANCE = new TuyaAPConfig();

    private boolean configuring;
    private String ssid;
    private String token;

    public static TuyaAPConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The password is dropped here, unlike the SDK, which sends it to the device.
     */
    public void startConfig(String ssid, String password, String token) {
        this.ssid = ssid;
        this.token = token;
        configuring = true;
    }

    public void startConfig(Context context, String ssid, String password, String token) {
        startConfig(ssid, password, token);
    }

    /** The device confirmed the token: the session is done. */
    public void ackUpdate(String token) {
        if (token != null && token.equals(this.token)) {
            configuring = false;
        }
    }

    public void stopConfig() {
        configuring = false;
    }

    public boolean isConfiguring() { return configuring; }
    public String getSsid() { return ssid; }
    public String getToken() { return token; }
}
