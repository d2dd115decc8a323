/*
 * Receives either an upgrade bean, or an error keyed by a dp id and message.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.device.bean.HardwareUpgradeBean;

public interface HardwareUpgradeCallback {

    void onUpgrade(HardwareUpgradeBean bean);

    void onUpgradeError(String dpId, String message);

}
