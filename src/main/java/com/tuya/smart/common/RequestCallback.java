/*
 * Generic callback: success carrying a T, or an error with code and message.
 */
package com.tuya.smart.common;

public interface RequestCallback<T> {

    void onSuccess(T object);

    void onError(String code, String error);
}
