/*
 * Callback delivering a list of HgwBean entries.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.hardware.bean.HgwBean;

import java.util.List;

public interface HgwListCallback {

    public void onResult(List<HgwBean> list);
}
