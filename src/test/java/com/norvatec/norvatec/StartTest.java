/*
 * Starts the app with an empty StandInCloud and sends one call to each channel name in turn. A
 * direct result prints as "success" or "notImplemented" after the channel and method, while the
 * other channels answer with an invokeMethod line back to Dart, named after the method with
 * Success or Error appended. Only the first five printed lines are checked.
 */
package com.norvatec.norvatec;

import com.tuya.smart.android.network.StandInCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** P0 and P1: the app starts, registers the plugin, and its channels answer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StandInCloud.reset();
    }

    @Test
    public void startRegistersThePluginOnEveryChannel() {
        String out = Start.play("tuya_plugin getPlatformVersion {}\n"
                + "tuya_plugin nosuch {}\n"
                + "tuya_user_plugin getValidateCode {\"countryCode\":\"49\",\"phoneNumber\":\"\"}\n"
                + "tuya_home_plugin getHomeDetail {\"homeId\":1}\n"
                + "tuya_activator_plugin getActivatorToken {\"homeId\":1}\n"
                + "tuya_device_plugin getDeviceBean {\"deviceId\":\"none\"}\n"
                + "tuya_gateway_plugin nosuch {}\n"
                + "tuya_message_plugin getMessageMaxTime {}\n"
                + "tuya_push_plugin getPushStatus {}\n"
                + "no_channel nosuch {}\n");
        String[] lines = out.split("\n");
        assertEquals("tuya_plugin getPlatformVersion success \"Android 15\"", lines[0]);
        assertEquals("tuya_plugin nosuch notImplemented", lines[1]);
        // An empty phone number fails the parameter check before any code is sent.
        assertEquals("tuya_user_plugin invokeMethod getValidateCodeError {\"code\":\"PARAM_ERROR\",\"error\":\"country code and phone number are required\"}", lines[2]);
        // Nobody is logged in after the reset, so home calls fail with USER_SESSION_LOSS.
        assertEquals(true, lines[3].startsWith("tuya_home_plugin invokeMethod getHomeDetailError {\"code\":\"USER_SESSION_LOSS\""));
        assertEquals(true, lines[4].startsWith("tuya_activator_plugin invokeMethod getActivatorTokenError"));
    }
}
