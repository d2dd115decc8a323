package com.tuya.smart.common;

import android.content.Context;

/**
 * The shared setup of a gateway's scene link: the client it was set up for, and the gateway's
 * Wi-Fi name when it was given, until it is cancelled.
 */
public class SceneServiceHolder implements HgwSetupListener {
    private static final SceneServiceHolder INSTANCE = new SceneServiceHolder();

    private String clientId;
    private String ssid;

    public static HgwSetupListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onSetup(Context context, String clientId) {
        // The two-argument form passes a null Wi-Fi name, which clears any name from an earlier
        // setup.
        onSetup(context, clientId, null);
    }

    @Override
    public void onSetup(Context context, String clientId, String ssidHgw) {
        this.clientId = clientId;
        this.ssid = ssidHgw;
    }

    @Override
    public void onCancel() {
        // Cancelling forgets both values, so the next setup must supply them again.
        clientId = null;
        ssid = null;
    }
}
