/*
 * Keeps LAN gateways by id and at most one TCP socket per gateway, and passes events to listener
 * lists. Each send is checked on the caller's thread (data present, gateway known and activated),
 * then handed to a single background thread that opens the link if needed and writes one frame.
 * sendFrame and sendRequest first turn their builder into an HRequest through DpCommandBuilder,
 * then take the same path. Each new link gets its own reader thread, which passes incoming frames
 * to the data callbacks until a read fails and the link is closed.
 */
package com.tuya.smart.common;

import android.content.Context;

import com.tuya.sdk.hardwareprotocol.bean.HRequest;
import com.tuya.smart.android.hardware.bean.HgwBean;
import com.tuya.smart.interior.enums.ActiveEnum;
import com.tuya.smart.sdk.api.IResultCallback;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The LAN gateways found or added, their links and listeners. Data goes only to a gateway that is
 * known and activated, over a TCP link to its address on the port of the setting hgw.port (6668
 * when unset), opened by connectHgw or by the first send. Each frame on the link, both ways, is
 * [dp or request type 4][length 4][bytes], big-endian; what the gateway sends reaches the data
 * callbacks.
 */
public class HardwareGatewayManager implements HardwareGatewayApi, HgwManager {
    /**
     * Keyed by gwId; adding a gateway with an id already present replaces the earlier entry.
     */
    private final Map<String, HgwBean> gateways = new ConcurrentHashMap<>();
    /**
     * Entries are added only in link and removed only in close, so a present entry is the
     * gateway's current socket.
     */
    private final Map<String, Socket> links = new ConcurrentHashMap<>();
    /** Opens links and writes frames, one at a time, off the caller's thread. */
    private final ExecutorService io = Executors.newSingleThreadExecutor(task -> {
        // Because there is one worker thread, connects and writes run in the order they were
        // submitted, and link is never entered by two threads at once.
        Thread thread = new Thread(task, "hgw-link");
        // A daemon thread does not keep the JVM alive by itself.
        thread.setDaemon(true);
        return thread;
    });
    private final List<HgwListener> listeners = new CopyOnWriteArrayList<>();
    private final List<HgwConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<HgwListCallback> listCallbacks = new CopyOnWriteArrayList<>();
    private final List<HgwStatusListener> statusCallbacks = new CopyOnWriteArrayList<>();
    private final List<StringCallback> stringCallbacks = new CopyOnWriteArrayList<>();
    private final List<DataCallback> dataCallbacks = new CopyOnWriteArrayList<>();
    private final List<DeviceDpStore> dpStores = new CopyOnWriteArrayList<>();

    @Override
    public void init(Context context) {
    }

    @Override
    public void release(Context context) {
        // Clears only these two lists; gateways, links and the other callbacks stay until destroy.
        listeners.clear();
        connectListeners.clear();
    }

    @Override
    public void destroy(Context context) {
        release(context);
        // Iterating a ConcurrentHashMap's keys while close removes entries is allowed; get may
        // return null if a reader closed the link meanwhile, and close ignores null.
        for (String gwId : links.keySet()) {
            close(gwId, links.get(gwId));
        }
        gateways.clear();
        listCallbacks.clear();
        statusCallbacks.clear();
        stringCallbacks.clear();
        dataCallbacks.clear();
        dpStores.clear();
    }

    @Override
    public void addHgw(HgwBean hgwBean) {
        // Every add, including updateHgw, tells the listeners onHgwAdded and gives each list
        // callback a fresh copy of the whole list.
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
        // An update is announced exactly as an add, keyed by the bean's own gwId.
        addHgw(hgwBean);
    }

    @Override
    public void removeHgw(String gwId) {
        // The link is closed even when the id is unknown; onHgwRemoved fires only when an entry
        // was actually removed.
        close(gwId, links.get(gwId));
        if (gateways.remove(gwId) != null) {
            for (HgwListener listener : listeners) {
                listener.onHgwRemoved(gwId);
            }
        }
    }

    @Override
    public void connectHgw(String gwId) {
        // Queued behind any pending writes. On failure only the connect listeners hear false; on
        // success the status callbacks hear true, even when the link was already open.
        io.execute(() -> {
            HgwBean gateway = gateways.get(gwId);
            try {
                link(gwId);
            } catch (IOException e) {
                notifyConnect(gwId, false);
                return;
            }
            for (HgwStatusListener callback : statusCallbacks) {
                callback.onResult(gateway, true);
            }
        });
    }

    private void notifyConnect(String gwId, boolean connected) {
        for (HgwConnectListener listener : connectListeners) {
            listener.onConnectChanged(gwId, connected);
        }
    }

    /** The gateway's open link, opened first when there is none; a reader hears its frames. */
    private Socket link(String gwId) throws IOException {
        // The check and the put below are not atomic, which holds only because link runs on the
        // single io thread.
        Socket socket = links.get(gwId);
        if (socket != null) {
            return socket;
        }
        HgwBean gateway = gateways.get(gwId);
        if (gateway == null) {
            throw new IOException("no LAN gateway " + gwId);
        }
        Socket opened = new Socket();
        // Port comes from the system property hgw.port, else 6668; the connect times out after
        // 5000 ms and any IOException goes to the caller.
        opened.connect(new InetSocketAddress(gateway.getIp(), Integer.getInteger("hgw.port", 6668)), 5000);
        // Stored before the reader starts, so a read failure finds this same socket in the map
        // when it closes the link.
        links.put(gwId, opened);
        notifyConnect(gwId, true);
        Thread reader = new Thread(() -> read(gwId, opened), "hgw-" + gwId);
        reader.setDaemon(true);
        reader.start();
        return opened;
    }

    private void read(String gwId, Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                // Both ints are big-endian as DataInputStream reads them; readFully blocks until
                // the whole body is in, and end of stream throws EOFException, which ends the
                // loop.
                int type = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                for (DataCallback callback : dataCallbacks) {
                    callback.onData(gwId, type, true, data);
                }
            }
        } catch (IOException e) {
            // A remote close or any read error ends this thread after the link is dropped; the
            // next send or connectHgw opens a new one.
            close(gwId, socket);
        }
    }

    /** Closes the link, if it is still the gateway's, and tells the connect listeners. */
    private void close(String gwId, Socket socket) {
        // remove(key, value) drops the entry only while it still maps to this socket, so closing
        // an old socket cannot evict a newer link, and listeners hear false once per link.
        if (socket != null && links.remove(gwId, socket)) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed either way
            }
            notifyConnect(gwId, false);
        }
    }

    @Override
    public HgwBean getHgw(String gwId) {
        // ConcurrentHashMap.get throws on a null key, so null is answered here.
        return gwId == null ? null : gateways.get(gwId);
    }

    @Override
    public List<HgwBean> getHgwList() {
        // A snapshot; later changes to the map do not show in it.
        return new ArrayList<>(gateways.values());
    }

    @Override
    public void startDiscovery(Context context) {
    }

    @Override
    public void stopDiscovery(Context context) {
    }

    /**
     * Null means the gateway may be used; otherwise the text of the reason, used as the error
     * message.
     */
    private String refuse(String gwId) {
        HgwBean gateway = getHgw(gwId);
        if (gateway == null) {
            return "no LAN gateway " + gwId;
        }
        return gateway.getActive() == ActiveEnum.ACTIVED.getType() ? null : "LAN gateway " + gwId + " is not activated";
    }

    @Override
    public void sendData(String gwId, int dataId, byte[] data, HgwDataCallback callback) {
        // Adapts the gateway callback to IResultCallback; a null callback stays null so the other
        // overload skips reporting.
        sendData(gwId, dataId, data, callback == null ? null : new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                callback.onError(code, error);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    /** Writes the frame on the gateway's link; the callback hears of it once it is written. */
    @Override
    public void sendData(String gwId, int dp, byte[] bytes, IResultCallback callback) {
        // Null bytes are refused before the gateway is looked up; refusals are reported at once on
        // the caller's thread, with code HGW_NOT_AVAILABLE.
        String refused = bytes == null ? "no data for LAN gateway " + gwId : refuse(gwId);
        if (refused != null) {
            if (callback != null) {
                callback.onError("HGW_NOT_AVAILABLE", refused);
            }
            return;
        }
        io.execute(() -> {
            Socket socket = null;
            try {
                socket = link(gwId);
                // ByteBuffer is big-endian by default: dp 1 with 3 bytes gives 11 bytes, 00 00 00
                // 01, 00 00 00 03, then the data.
                socket.getOutputStream().write(ByteBuffer.allocate(8 + bytes.length).putInt(dp).putInt(bytes.length).put(bytes).array());
            } catch (IOException e) {
                // socket is null when link itself failed, and close ignores that; after a failed
                // write the link is dropped, so the next send reopens it.
                close(gwId, socket);
                if (callback != null) {
                    callback.onError("HGW_NOT_AVAILABLE", "LAN gateway " + gwId + ": " + e.getMessage());
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    /** Sends the dp command that the frame's type, device, lpv and data make (DpCommandBuilder). */
    @Override
    public void sendFrame(DeviceFrameBuilder builder, IResultCallback callback) {
        // The frame's device id serves both as the gateway to send to and as the command topic;
        // its lpv goes in as the key.
        send(builder.getDevId(), new DpCommandBuilder().setType(builder.getFrameType()).setTopic(builder.getDevId())
                .setKey(builder.getLpv()).setPayload(builder.getData()), callback);
    }

    /** Sends the dp command that the request's type, device, version and data make. */
    @Override
    public void sendRequest(RequestBuilder builder, IResultCallback callback) {
        send(builder.getDeviceId(), new DpCommandBuilder().setType(builder.getFrameType()).setTopic(builder.getDeviceId())
                .setKey(builder.getVersion()).setPayload(builder.getData()), callback);
    }

    private void send(String gwId, DpCommandBuilder command, IResultCallback callback) {
        // The built request's type becomes the dp word of the frame; build errors reach the
        // caller's callback unchanged.
        command.build().subscribe(new RequestCallback<HRequest>() {
            @Override
            public void onSuccess(HRequest request) {
                sendData(gwId, request.getType(), request.getData(), callback);
            }

            @Override
            public void onError(String code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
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
        // Connect listeners hear true when a new link opens and false when one fails to open or is
        // closed.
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
    public void registerStatusListener(HgwStatusListener listener) {
        statusCallbacks.add(listener);
    }

    @Override
    public void registerDataListener(DataCallback listener) {
        // Hears every frame read from any gateway's link, with the gateway id and the frame type.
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
