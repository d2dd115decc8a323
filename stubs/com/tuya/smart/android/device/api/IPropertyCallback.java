// Stand-in for the smart-home SDK: the answer to a device property request.
package com.tuya.smart.android.device.api;

public interface IPropertyCallback<T> {
    void onSuccess(T result);

    void onError(String code, String msg);
}
