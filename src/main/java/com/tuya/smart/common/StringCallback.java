/*
 * Callback receiving a single string result.
 */
package com.tuya.smart.common;

public interface StringCallback {
    void onResult(String result);
}
