/*
 * Reports a gateway bean and whether it is currently online, in one call.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.hardware.bean.HgwBean;

public interface HgwStatusCallback {
    void onStatusChanged(HgwBean hgwBean, boolean isOnline);
}
