/*
 * Declares one no-argument hook, onFinish, for signalling that an action has ended.
 */
package com.tuya.smart.common;

public interface ActionCallback {

    void onFinish();

}
