// Stand-in for the BLE scanner library: a scan for some time, with its listener.
package com.tuya.sdk.blescan;

public class ScanRequest {
    final FilterTypeEnum type;
    final long duration;
    final LeScanResponse response;
    final ScanFilter filter;

    private ScanRequest(Builder builder) {
        type = builder.type;
        duration = builder.duration;
        response = builder.response;
        filter = builder.filter;
    }

    public static class Builder {
        private FilterTypeEnum type;
        private long duration;
        private LeScanResponse response;
        private ScanFilter filter;

        public Builder setType(FilterTypeEnum type) { this.type = type; return this; }
        /** Milliseconds. */
        public Builder setDuration(long duration) { this.duration = duration; return this; }
        public Builder setResponse(LeScanResponse response) { this.response = response; return this; }
        public Builder setScanFilter(ScanFilter filter) { this.filter = filter; return this; }

        public ScanRequest build() {
            return new ScanRequest(this);
        }
    }
}
