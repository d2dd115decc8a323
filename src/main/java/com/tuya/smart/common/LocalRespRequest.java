package com.tuya.smart.common;

/**
 * Parses a device's LAN dp response for the subscriber.
 */
class LocalRespRequest implements DpCallbackSubscriber {
    private final LocalRespParseBuilder builder;

    LocalRespRequest(LocalRespParseBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void subscribe(DpCallback callback) {
        // Each subscribe makes a new handler over the same builder, so parsing runs again for
        // every subscriber.
        new DpResponseHandler(builder).handle(callback);
    }
}
