/*
 * Generic single-method callback that hands a result of type T to onResult.
 */
package com.tuya.smart.common;

public interface ResultCallback<T> {
    void onResult(T data);
}
