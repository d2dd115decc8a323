/*
 * Supplies the two timer APIs: the plain timer and the smart timer.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.api.ITuyaSmartTimer;
import com.tuya.smart.sdk.api.ITuyaTimer;

public interface TimerProvider {

    ITuyaTimer getTimer();

    ITuyaSmartTimer getSmartTimer();
}
