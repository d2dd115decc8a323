package com.tuya.smart.common;

import com.tuya.sdk.hardwareprotocol.bean.HRequest;

/**
 * A dp command for a device on the local network: its params are encrypted with the device's
 * local key and prefixed as EncryptedRequestHandler lays out.
 */
class DpCommandRequest implements HRequestRegistrar {
    private final DpCommandBuilder builder;

    DpCommandRequest(DpCommandBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void subscribe(RequestCallback<HRequest> callback) {
        // Each subscription builds its own handler; nothing is shared between calls.
        new EncryptedRequestHandler(builder).handle(callback);
    }
}
