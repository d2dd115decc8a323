package com.tuya.smart.common;

/**
 * Told when the link to a LAN gateway comes or goes.
 */
public interface HgwConnectListener {
    /**
     * true once per opened link. false when the link closes or fails to open.
     */
    void onConnectChanged(String gwId, boolean connected);
}
