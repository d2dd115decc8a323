// Stand-in for the smart-home SDK: the API of a scene (not served by the stand-in cloud).
package com.tuya.smart.home.sdk.api;

public interface ITuyaHomeScene {
}
