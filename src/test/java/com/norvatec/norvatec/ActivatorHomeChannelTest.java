/*
 * Drives the activator and home plugins through Start.play, which takes newline-separated "channel
 * method json" commands. The tests read its output as one line per message to Dart. Each test
 * starts from a reset cloud and a session from the Session helper. It then checks pairing
 * progress, refusals, and that paired devices appear in home 1001. The last test works through a
 * MainActivity engine instead, to see what happens when two pairings are dispatched before the
 * main looper runs.
 */
package com.norvatec.norvatec;

import android.os.Looper;

import com.tuya.smart.android.network.StandInCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1, A2 and H1: pairing and the home on the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class ActivatorHomeChannelTest {

    @Before
    public void setUp() {
        // Resets the cloud before each test, so devices paired by one test, and those still left
        // to pair, do not carry over.
        StandInCloud.reset();
    }

    @Test
    public void ezPairingReportsStepsAndTheHomeListsTheDevice() {
        String token = Session.loginAndToken();
        String out = Start.play("tuya_activator_plugin initMultiActivator {\"ssid\":\"home\",\"password\":\"pw\",\"ActivatorModelEnum\":\"TY_EZ\",\"token\":\"" + token + "\"}\n"
                + "tuya_activator_plugin activatorStart {}\n"
                + "tuya_home_plugin getHomeDetail {\"homeId\":1001}\n");
        String[] lines = out.split("\n");
        // One command can give several output lines: the EZ start gives two step events and then
        // the active event, so getHomeDetail's answer is the fourth line.
        assertTrue(out, lines[0].contains("initMultiActivatorStepSuccess {\"info\":\"wf01a7c3e9b2d4\",\"step\":\"device_find\"}"));
        assertTrue(out, lines[1].contains("initMultiActivatorStepSuccess {\"info\":\"wf01a7c3e9b2d4\",\"step\":\"device_bind_success\"}"));
        assertTrue(out, lines[2].contains("initMultiActivatorActiveSuccess") && lines[2].contains("\"name\":\"Smart Plug\"")
                && lines[2].contains("\"schemaMap\":{\"1\":{\"code\":\"switch_1\""));
        assertTrue(out, lines[3].contains("getHomeDetailSuccess") && lines[3].contains("\"devId\":\"wf01a7c3e9b2d4\""));
    }

    @Test
    public void apPairingIsRefusedWithoutAValidTokenOrSsid() {
        String token = Session.loginAndToken();
        String out = Start.play("tuya_activator_plugin startMultiActivator {\"ssid\":\"home\",\"password\":\"pw\",\"token\":\"wrong\"}\n"
                + "tuya_activator_plugin startMultiActivator {\"ssid\":\"\",\"password\":\"pw\",\"token\":\"" + token + "\"}\n"
                + "tuya_activator_plugin getActivatorToken {\"homeId\":42}\n"
                + "tuya_home_plugin getHomeDetail {\"homeId\":42}\n");
        String[] lines = out.split("\n");
        // Each refused command gives exactly one error line: a wrong token is refused even with a
        // valid SSID, an empty SSID even with a valid token, and home 42 does not exist for either
        // call.
        assertTrue(out, lines[0].contains("startMultiActivatorError {\"code\":\"TOKEN_INVALID\""));
        assertTrue(out, lines[1].contains("startMultiActivatorError {\"code\":\"SSID_EMPTY\""));
        assertTrue(out, lines[2].contains("getActivatorTokenError {\"code\":\"HOME_NOT_EXIST\""));
        assertTrue(out, lines[3].contains("getHomeDetailError {\"code\":\"HOME_NOT_EXIST\""));
    }

    @Test
    public void pairingTimesOutWhenNoDeviceIsLeft() {
        String token = Session.loginAndToken();
        String start = "tuya_activator_plugin startMultiActivator {\"ssid\":\"home\",\"password\":\"pw\",\"token\":\"" + token + "\",\"timeOut\":30}\n";
        // Three identical starts: the output must hold both device ids and end with TIME_OUT, so
        // the last start finds no device left to pair.
        String out = Start.play(start + start + start);
        assertTrue(out, out.contains("\"devId\":\"wf01a7c3e9b2d4\"") && out.contains("\"devId\":\"wf02b81d4f6a0c\""));
        assertTrue(out, out.trim().endsWith("startMultiActivatorError {\"code\":\"TIME_OUT\",\"error\":\"no device was found in time\"}"));
    }

    @Test
    public void gatewayThenSubDeviceUnderIt() {
        String gateway = Session.pairGateway();
        String out = Start.play("tuya_activator_plugin startGwSubDevActivator {\"deviceId\":\"" + gateway + "\"}\n"
                + "tuya_activator_plugin gwSubDevActivatorStop {}\n"
                + "tuya_activator_plugin startGwSubDevActivator {\"deviceId\":\"nosuch\"}\n"
                + "tuya_home_plugin getHomeDetail {\"homeId\":1001}\n");
        String[] lines = out.split("\n");
        // The start gives two lines before its active event, and gwSubDevActivatorStop adds no
        // line, so the error for "nosuch" is the very next line and the home detail the one after
        // it.
        assertTrue(out, lines[2].contains("startGwSubDevActivatorActiveSuccess") && lines[2].contains("\"devId\":\"sb01d2f8c4a6e3\""));
        assertTrue(out, lines[3].contains("startGwSubDevActivatorError {\"code\":\"DEVICE_NOT_EXIST\""));
        assertTrue(out, lines[4].contains("\"devId\":\"" + gateway + "\"") && lines[4].contains("\"devId\":\"sb01d2f8c4a6e3\""));
    }

    @Test
    public void aNewPairingStopsTheOneBeforeIt() {
        String token = Session.loginAndToken();
        // Builds MainActivity with Robolectric to reach its engine's DartExecutor, and records
        // each method name the listener receives.
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        List<String> heard = new ArrayList<>();
        dart.setDartListener((channel, call) -> heard.add(call.method));
        Map<String, Object> wifi = new HashMap<>();
        wifi.put("ssid", "home");
        wifi.put("password", "pw");
        wifi.put("token", token);
        // Dart starts a second pairing before the main thread has run the first.
        dart.dispatch("tuya_activator_plugin", new MethodCall("startMultiActivator", wifi), null);
        dart.dispatch("tuya_activator_plugin", new MethodCall("startGwActivator", Collections.singletonMap("token", token)), null);
        // Both dispatches are queued before the main looper runs; after running them, only the
        // gateway pairing's two step events and its active event are heard, so the Wi-Fi pairing
        // started first sends nothing.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertEquals(Arrays.asList("startGwActivatorStepSuccess", "startGwActivatorStepSuccess", "startGwActivatorActiveSuccess"), heard);
    }
}
