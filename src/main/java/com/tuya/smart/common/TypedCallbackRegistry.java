/*
 * Registers and unregisters listeners keyed by a class token, which ties each ResultCallback to
 * that type.
 */
package com.tuya.smart.common;

public interface TypedCallbackRegistry {
    <T> void registerListener(Class<T> callbackType, ResultCallback<T> listener);
    <T> void unregisterListener(Class<T> callbackType, ResultCallback<T> listener);
}
