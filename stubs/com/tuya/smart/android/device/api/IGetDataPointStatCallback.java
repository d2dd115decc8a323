// Stand-in for the smart-home SDK: the answer to a dp statistics request.
package com.tuya.smart.android.device.api;

public interface IGetDataPointStatCallback {
    void onSuccess(String stat);

    void onError(String errorCode, String errorMsg);
}
