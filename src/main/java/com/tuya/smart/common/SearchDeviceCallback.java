/*
 * Declares callbacks for a found SearchDeviceBean, with a variant that adds mesh address and mesh
 * id.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;

public interface SearchDeviceCallback {

    void onDeviceFound(SearchDeviceBean deviceBean);

    void onDeviceFoundDetail(SearchDeviceBean deviceBean, String meshAddress, String meshId);
}
