// Stand-in for the BLE client library: how often and how long to try connecting and discovering.
package com.tuya.sdk.blelib.connect.options;

public class BleConnectOptions {
    public final int connectRetry;
    public final int connectTimeout;
    public final int serviceDiscoverRetry;
    public final int serviceDiscoverTimeout;

    private BleConnectOptions(Builder builder) {
        connectRetry = builder.connectRetry;
        connectTimeout = builder.connectTimeout;
        serviceDiscoverRetry = builder.serviceDiscoverRetry;
        serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
    }

    public static class Builder {
        private int connectRetry;
        private int connectTimeout;
        private int serviceDiscoverRetry;
        private int serviceDiscoverTimeout;

        public Builder setConnectRetry(int retry) { connectRetry = retry; return this; }
        public Builder setConnectTimeout(int timeout) { connectTimeout = timeout; return this; }
        public Builder setServiceDiscoverRetry(int retry) { serviceDiscoverRetry = retry; return this; }
        public Builder setServiceDiscoverTimeout(int timeout) { serviceDiscoverTimeout = timeout; return this; }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
