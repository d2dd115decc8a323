// Stand-in for the smart-home SDK: the settings of a Wi-Fi (EZ or AP) pairing session.
package com.tuya.smart.home.sdk.builder;

import android.content.Context;

import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

public class ActivatorBuilder {
    public String ssid;
    public String password;
    public Context context;
    public ActivatorModelEnum activatorModel;
    public long timeOut;
    public String token;
    public ITuyaSmartActivatorListener listener;

    public ActivatorBuilder setSsid(String ssid) { this.ssid = ssid; return this; }
    public ActivatorBuilder setPassword(String password) { this.password = password; return this; }
    public ActivatorBuilder setContext(Context context) { this.context = context; return this; }
    public ActivatorBuilder setActivatorModel(ActivatorModelEnum model) { this.activatorModel = model; return this; }
    /** Seconds. */
    public ActivatorBuilder setTimeOut(long timeOut) { this.timeOut = timeOut; return this; }
    public ActivatorBuilder setToken(String token) { this.token = token; return this; }
    public ActivatorBuilder setListener(ITuyaSmartActivatorListener listener) { this.listener = listener; return this; }
}
