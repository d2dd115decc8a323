// Stand-in for the smart-home SDK: a listener handed each new bean.
package com.tuya.smart.sdk.api;

public interface ITuyaGetBeanCallback<T> {
    void onResult(T bean);
}
