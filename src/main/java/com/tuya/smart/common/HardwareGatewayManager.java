package com.tuya.smart.common;

import android.content.Context;

import com.tuya.smart.android.hardware.bean.HgwBean;
import com.tuya.smart.interior.enums.ActiveEnum;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The LAN gateways found or added, their links and listeners. Data goes only to a gateway that is
 * known and activated; the LAN link itself is not modelled.
 */
public class HardwareGatewayManager implements HardwareGatewayApi, HgwManager {
    private final Map<String, HgwBean> gateways = new ConcurrentHashMap<>();
    private final List<HgwListener> listeners = new CopyOnWriteArrayList<>();
    private final List<HgwConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<HgwListCallback> listCallbacks = new CopyOnWriteArrayList<>();
    private final List<HgwStatusCallback2> statusCallbacks = new CopyOnWriteArrayList<>();
    private final List<StringCallback> stringCallbacks = new CopyOnWriteArrayList<>();
    private final List<DataCallback> dataCallbacks = new CopyOnWriteArrayList<>();
    private final List<DeviceDpStore> dpStores = new CopyOnWriteArrayList<>();

    @Override
    public void init(Context context) {
    }

    @Override
    public void release(Context context) {
        listeners.clear();
        connectListeners.clear();
    }

    @Override
    public void destroy(Context context) {
        release(context);
        gateways.clear();
        listCallbacks.clear();
        statusCallbacks.clear();
        stringCallbacks.clear();
        dataCallbacks.clear();
        dpStores.clear();
    }

    @Override
    public void addHgw(HgwBean hgwBean) {
        gateways.put(hgwBean.getGwId(), hgwBean);
        for (HgwListener listener : listeners) {
            listener.onHgwAdded(hgwBean);
        }
        for (HgwListCallback callback : listCallbacks) {
            callback.onResult(getHgwList());
        }
    }

    @Override
    public void updateHgw(String name, HgwBean hgwBean) {
        addHgw(hgwBean);
    }

    @Override
    public void removeHgw(String gwId) {
        if (gateways.remove(gwId) != null) {
            for (HgwListener listener : listeners) {
                listener.onHgwRemoved(gwId);
            }
        }
    }

    @Override
    public void connectHgw(String gwId) {
        HgwBean gateway = gateways.get(gwId);
        for (HgwConnectListener listener : connectListeners) {
            listener.onConnectChanged(gwId, gateway != null);
        }
        for (HgwStatusCallback2 callback : statusCallbacks) {
            if (gateway != null) {
                callback.onResult(gateway, true);
            }
        }
    }

    @Override
    public HgwBean getHgw(String gwId) {
        return gwId == null ? null : gateways.get(gwId);
    }

    @Override
    public List<HgwBean> getHgwList() {
        return new ArrayList<>(gateways.values());
    }

    @Override
    public void startDiscovery(Context context) {
    }

    @Override
    public void stopDiscovery(Context context) {
    }

    private String refuse(String gwId) {
        HgwBean gateway = getHgw(gwId);
        if (gateway == null) {
            return "no LAN gateway " + gwId;
        }
        return gateway.getActive() == ActiveEnum.ACTIVED.getType() ? null : "LAN gateway " + gwId + " is not activated";
    }

    @Override
    public void sendData(String gwId, int dataId, byte[] data, HgwDataCallback callback) {
        String refused = refuse(gwId);
        if (callback != null) {
            if (refused == null) {
                callback.onSuccess();
            } else {
                callback.onError("HGW_NOT_AVAILABLE", refused);
            }
        }
    }

    @Override
    public void sendData(String gwId, int dp, byte[] bytes, IResultCallback callback) {
        String refused = refuse(gwId);
        if (callback != null) {
            if (refused == null) {
                callback.onSuccess();
            } else {
                callback.onError("HGW_NOT_AVAILABLE", refused);
            }
        }
    }

    @Override
    public void sendFrame(DeviceFrameBuilder builder, IResultCallback callback) {
        sendData(builder.getDevId(), builder.getFrameType(), new byte[0], callback);
    }

    @Override
    public void sendRequest(RequestBuilder builder, IResultCallback callback) {
        sendData(builder.getDeviceId(), builder.getFrameType(), new byte[0], callback);
    }

    @Override
    public void addHgwListener(HgwListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeHgwListener(HgwListener listener) {
        listeners.remove(listener);
    }

    public void addHgwConnectListener(HgwConnectListener listener) {
        connectListeners.add(listener);
    }

    public void removeHgwConnectListener(HgwConnectListener listener) {
        connectListeners.remove(listener);
    }

    @Override
    public void registerHgwListListener(HgwListCallback listener) {
        listCallbacks.add(listener);
    }

    @Override
    public void unregisterHgwListListener(HgwListCallback listener) {
        listCallbacks.remove(listener);
    }

    @Override
    public void registerStatusListener(HgwStatusCallback2 listener) {
        statusCallbacks.add(listener);
    }

    @Override
    public void registerDataListener(DataCallback listener) {
        dataCallbacks.add(listener);
    }

    @Override
    public void registerStringListener(StringCallback listener) {
        stringCallbacks.add(listener);
    }

    @Override
    public void unregisterStringListener(StringCallback listener) {
        stringCallbacks.remove(listener);
    }

    @Override
    public void registerDpListener(DeviceDpStore listener) {
        dpStores.add(listener);
    }
}
