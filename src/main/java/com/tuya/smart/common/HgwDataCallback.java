package com.tuya.smart.common;

/**
 * The outcome of data sent to a LAN gateway.
 */
public interface HgwDataCallback {
    /**
     * Called once the frame is written, not when the gateway answers.
     */
    void onSuccess();

    void onError(String code, String error);
}
