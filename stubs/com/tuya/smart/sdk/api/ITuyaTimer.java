// Stand-in for the smart-home SDK: the API of timers (not served by the stand-in cloud).
package com.tuya.smart.sdk.api;

public interface ITuyaTimer {
}
