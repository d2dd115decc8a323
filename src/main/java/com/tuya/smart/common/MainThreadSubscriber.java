package com.tuya.smart.common;

/**
 * Implementations receive the events of their type on the main thread, through this single
 * callback.
 */
public interface MainThreadSubscriber<E> {
    void onEventMainThread(E event);
}
