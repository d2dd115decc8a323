// Stand-in for the smart-home SDK: the settings of a gateway pairing session.
package com.tuya.smart.home.sdk.builder;

import android.content.Context;

import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;

public class TuyaGwActivatorBuilder {
    public Context context;
    public long timeOut;
    public String token;
    public ITuyaSmartActivatorListener listener;

    public TuyaGwActivatorBuilder setContext(Context context) { this.context = context; return this; }
    /** Seconds. */
    public TuyaGwActivatorBuilder setTimeOut(long timeOut) { this.timeOut = timeOut; return this; }
    public TuyaGwActivatorBuilder setToken(String token) { this.token = token; return this; }
    public TuyaGwActivatorBuilder setListener(ITuyaSmartActivatorListener listener) { this.listener = listener; return this; }
}
