/*
 * Listener receiving an HgwBean together with its online flag.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.hardware.bean.HgwBean;

public interface HgwStatusListener {

    public void onResult(HgwBean hgwBean, boolean isOnline);
}
