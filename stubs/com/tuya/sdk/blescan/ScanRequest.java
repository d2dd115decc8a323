// Stand-in for the BLE scanner library: a scan for some time, with its listener.
package com.tuya.sdk.blescan;

public class ScanRequest {
    final FilterTypeEnum type;
    final int duration;
    final LeScanResponse response;

    private ScanRequest(Builder builder) {
        type = builder.type;
        duration = builder.duration;
        response = builder.response;
    }

    public static class Builder {
        private FilterTypeEnum type;
        private int duration;
        private LeScanResponse response;

        public Builder setType(FilterTypeEnum type) { this.type = type; return this; }
        /** Milliseconds. */
        public Builder setDuration(int duration) { this.duration = duration; return this; }
        public Builder setResponse(LeScanResponse response) { this.response = response; return this; }

        public ScanRequest build() {
            return new ScanRequest(this);
        }
    }
}
