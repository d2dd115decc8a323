/*
 * Listener reporting success, or an error with its code, message and device id.
 */
package com.tuya.smart.common;

public interface HgwEventListener {
    public void onSuccess();

    public void onError(String code, String errorMsg, String devId);
}
