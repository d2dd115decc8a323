// Stand-in for the smart-home SDK's EZ (broadcast) Wi-Fi pairing radio: a plain stand-in that keeps what
// it was asked to send; it sends nothing.
package com.tuya.smart.config;

public final class TuyaEZConfig {
    private static final TuyaEZConfig INSTANCE = new TuyaEZConfig();

    private boolean configuring;
    private String ssid;
    private String token;

    public static TuyaEZConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The password is dropped, unlike the SDK, which sends it.
     */
    public void startConfig(String ssid, String password, String token) {
        this.ssid = ssid;
        this.token = token;
        configuring = true;
    }

    public void stopConfig() {
        configuring = false;
    }

    public boolean isConfiguring() { return configuring; }
    public String getSsid() { return ssid; }
    public String getToken() { return token; }
}
