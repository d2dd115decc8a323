// Stand-in for the SDK's event bus: where a subscriber method runs.
package com.tuya.sdk.eventbus;

public enum ThreadMode {
    POSTING, MAIN
}
