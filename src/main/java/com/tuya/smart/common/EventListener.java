/*
 * Contract for receiving a BleLinkEventModel that describes a device link event.
 */
package com.tuya.smart.common;

public interface EventListener {
    void onEvent(BleLinkEventModel model);
}
