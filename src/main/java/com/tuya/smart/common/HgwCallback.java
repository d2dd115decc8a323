/*
 * Callback delivering one HgwBean as a result.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.hardware.bean.HgwBean;

public interface HgwCallback {

    public void onResult(HgwBean hgwBean);
}
