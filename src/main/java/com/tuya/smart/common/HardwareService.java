package com.tuya.smart.common;

import com.tuya.smart.android.hardware.bean.HgwBean;

/**
 * The LAN gateways of the home.
 */
public interface HardwareService {

    /** The gateway with that id, or null. */
    HgwBean getHgw(String devId);
}
