/*
 * Declares start, stop and onDestroy hooks that a service implementation must provide.
 */
package com.tuya.smart.common;

public interface ServiceLifecycle {

    void start();

    void stop();

    void onDestroy();
}
