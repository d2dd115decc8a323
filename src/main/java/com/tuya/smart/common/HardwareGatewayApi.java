/*
 * Declares gateway access by id: lookup and listing of HgwBean, sending byte payloads with a
 * result callback, listener registration, and init and release bound to a Context.
 */
package com.tuya.smart.common;

import android.content.Context;

import com.tuya.smart.android.hardware.bean.HgwBean;

import java.util.List;

public interface HardwareGatewayApi {
    HgwBean getHgw(String hgwDevId);
    List<HgwBean> getHgwList();
    void sendData(String gwId, int dataId, byte[] data, HgwDataCallback callback);
    void removeHgw(String hgwId);
    void addHgwListener(HgwListener listener);
    void removeHgwListener(HgwListener listener);
    void init(Context context);
    void release(Context context);
}
