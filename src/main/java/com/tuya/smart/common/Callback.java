package com.tuya.smart.common;

import com.tuya.sdk.ble.core.sender.XRequest;

/**
 * The outcome of a queued request: written, or failed with the reason.
 */
public interface Callback extends XRequest.Callback {
}
