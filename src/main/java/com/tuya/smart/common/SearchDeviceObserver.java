/*
 * Observer for a found SearchDeviceBean, with a second method that adds its mesh address and id.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;

public interface SearchDeviceObserver {
    void onDeviceFound(SearchDeviceBean deviceBean);

    void onDeviceFoundDetail(SearchDeviceBean deviceBean, String meshAddress, String meshId);
}
