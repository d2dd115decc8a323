/*
 * Callback for device configuration outcomes: one found gateway device, a whole list of them, or a
 * list of configuration errors.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.config.bean.ConfigErrorRespBean;
import com.tuya.smart.interior.device.bean.GwDevResp;

import java.util.List;

public interface DeviceConfigCallback {

    void onGwDevFound(GwDevResp gwDevResp);

    void onGwDevListFound(List<GwDevResp> gwDevResps);

    void onConfigError(List<ConfigErrorRespBean> errors);
}
