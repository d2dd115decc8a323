// Stand-in for the smart-home SDK: the cache of what the cloud knows of each device.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.sdk.bean.DeviceBean;

public class DataApi {
    /** The cloud's current bean of a paired device, or null. */
    public DeviceBean getDeviceBean(String devId) {
        return StandInCloud.get().deviceBean(devId);
    }
}
