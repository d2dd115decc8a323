// Stand-in for the smart-home SDK: the settings of a session that pairs a sub-device under a gateway.
package com.tuya.smart.home.sdk.builder;

import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;

public class TuyaGwSubDevActivatorBuilder {
    public String devId;
    public long timeOut;
    public ITuyaSmartActivatorListener listener;

    /** The gateway's device id. */
    public TuyaGwSubDevActivatorBuilder setDevId(String devId) { this.devId = devId; return this; }
    /** Seconds. */
    public TuyaGwSubDevActivatorBuilder setTimeOut(long timeOut) { this.timeOut = timeOut; return this; }
    public TuyaGwSubDevActivatorBuilder setListener(ITuyaSmartActivatorListener listener) { this.listener = listener; return this; }
}
