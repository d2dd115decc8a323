/*
 * Gathers service access points: device and group queries that report through result callbacks,
 * plus getters for device sharing, feedback, push and messaging.
 */
package com.tuya.smart.common;

import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceShare;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.interior.device.bean.DeviceRespBean;
import com.tuya.smart.interior.device.bean.GroupRespBean;
import com.tuya.smart.sdk.api.ITuyaFeedback;
import com.tuya.smart.sdk.api.ITuyaMessage;
import com.tuya.smart.sdk.api.ITuyaPush;

import java.util.List;

public interface TuyaServiceProvider {

    /**
     * Returns nothing; the device list is handed to the callback instead.
     */
    void queryDevices(ITuyaResultCallback<List<DeviceRespBean>> callback);

    void queryGroups(ITuyaResultCallback<List<GroupRespBean>> callback);

    ITuyaHomeDeviceShare getDeviceShare();

    ITuyaFeedback getFeedback();

    ITuyaPush getPush();

    ITuyaMessage getMessage();

}
