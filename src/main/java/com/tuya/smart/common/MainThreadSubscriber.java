package com.tuya.smart.common;

/**
 * Implementations receive a MainThreadEvent through this single callback; the event carries no
 * fields of its own.
 */
public interface MainThreadSubscriber {
    void onEventMainThread(MainThreadEvent event);
}
