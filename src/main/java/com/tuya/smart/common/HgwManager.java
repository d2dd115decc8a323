/*
 * Contract for managing HgwBean entries keyed by device id. init takes a Context, and destroy
 * takes one too. Between them, entries can be added, updated, removed, connected and looked up,
 * and discovery can be started and stopped. Listeners can be registered for lists, status, raw
 * data, strings and dps. Frames, requests or raw dp bytes can be sent, each with an
 * IResultCallback.
 */
package com.tuya.smart.common;

import android.content.Context;

import com.tuya.smart.android.hardware.bean.HgwBean;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.List;

public interface HgwManager {

    public void init(Context context);

    public void updateHgw(String name, HgwBean hgw);

    public void addHgw(HgwBean hgw);

    public void removeHgw(String devId);

    public void connectHgw(String devId);

    public HgwBean getHgw(String devId);

    public List<HgwBean> getHgwList();

    public void startDiscovery(Context context);

    public void stopDiscovery(Context context);

    /**
     * Only list and string listeners have matching unregister methods in this contract.
     */
    public void registerHgwListListener(HgwListCallback listener);

    public void unregisterHgwListListener(HgwListCallback listener);

    public void registerStatusListener(HgwStatusListener listener);

    public void registerDataListener(DataCallback listener);

    public void registerStringListener(StringCallback listener);

    public void unregisterStringListener(StringCallback listener);

    public void registerDpListener(DeviceDpStore listener);

    public void sendFrame(DeviceFrameBuilder builder, IResultCallback callback);

    public void sendRequest(RequestBuilder builder, IResultCallback callback);

    public void sendData(String devId, int dp, byte[] bytes, IResultCallback callback);

    public void destroy(Context context);

}
