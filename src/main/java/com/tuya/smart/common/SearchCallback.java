/*
 * Receives each device BlueMeshSearcher accepts, and the end of each scan, whether it was stopped
 * or cancelled.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;

public interface SearchCallback {

    /**
     * 发现了蓝牙
     */
    void onDeviceFound(SearchDeviceBean device);

    /**
     * 搜索停止了
     */
    void onSearchStopped();

    /**
     * 搜索取消了
     */
    void onSearchCanceled();
}
