// Stand-in for the smart-home SDK: told when a call needs a session that is gone.
package com.tuya.smart.sdk.api;

import android.content.Context;

public interface INeedLoginListener {
    void onNeedLogin(Context context);
}
