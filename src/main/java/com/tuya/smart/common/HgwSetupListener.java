/*
 * Listener for setup with a Context and client id, optionally an ssid, or for cancel.
 */
package com.tuya.smart.common;

import android.content.Context;

public interface HgwSetupListener {

    void onSetup(Context context, String clientId);

    void onSetup(Context context, String clientId, String ssidHgw);

    void onCancel();

}
