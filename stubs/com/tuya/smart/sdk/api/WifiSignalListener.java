// Stand-in for the smart-home SDK: the answer to a Wi-Fi signal request.
package com.tuya.smart.sdk.api;

public interface WifiSignalListener {
    void onSignalValueFind(String signal);

    void onError(String errorCode, String errorMsg);
}
