/*
 * Exercises the cloud-facing services: diagnostic and event uploads, a raw MQTT client built by
 * MqttClientBuilder, the MQTT service from ServiceLocator together with TuyaServerInstance's
 * connection flag, and warning delivery over the SDK event bus. Results arrive from other threads
 * or queued work, so each test polls with waitFor or calls FakeBleDevice.idle() before asserting.
 * setUp resets StandInCloud and logs in one user; the uploads and the MQTT cache path depend on
 * that user.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.mqttmanager.bean.MqttConfigBean;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.home.sdk.bean.WarnMessageBean;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J20-J22, J28: diagnostics, MQTT, the server check and warnings. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Each test starts from an empty cloud with one logged-in user, whose uid later shows up in
     * the MQTT cache path.
     */
    @Before
    public void setUp() {
        StandInCloud.reset();
        StandInCloud.get().loginOrRegisterWithUid("49", "anna", "pw");
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), idling FakeBleDevice first in each round; on
     * timeout it returns quietly, so the asserts that follow report the missed condition.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            FakeBleDevice.idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void diagnosticRecordsAndEventsReachTheCloud() throws InterruptedException {
        // Four calls give three uploads, so one of the two logDps calls sends nothing; the
        // asserted order of the uploads follows the order of the calls that do send.
        MeshLogUploader.logDeleteResult("bl01e4c8a2f6b9", false, "timeout");
        MeshLogUploader.logDps("bl01e4c8a2f6b9", "{\"1\":true}", true);
        MeshLogUploader.logDps("bl01e4c8a2f6b9", "{}", true);
        new EventReporter().reportDefault(Collections.singletonMap("page", "home"), Collections.singletonMap("ms", 40));
        waitFor(() -> StandInCloud.get().uploads.size() >= 3);
        List<String> uploads = StandInCloud.get().uploads;
        assertEquals(3, uploads.size());
        // Payloads are JSON nested as strings inside JSON, hence the escaped quotes in the
        // expected fragments.
        assertTrue(uploads.get(0), uploads.get(0).startsWith("app.record.upload ") && uploads.get(0).contains("delete failure,error:timeout"));
        assertTrue(uploads.get(1), uploads.get(1).contains("\\\"type\\\":5") && uploads.get(1).contains("c0430632c2629824f8f6f5ed7db11287"));
        assertTrue(uploads.get(2), uploads.get(2).startsWith("app.event.report ") && uploads.get(2).contains("9bdc5e88ec8589fbe7fd49847ef5bc61")
                && uploads.get(2).contains("{\\\"page\\\":\\\"home\\\"}"));
    }

    @Test
    public void mqttClientReceivesWhatItPublishes() throws InterruptedException {
        List<String> received = new ArrayList<>();
        List<String> events = new ArrayList<>();
        // Built with the logged-in user's info, a default config and a trace logger; events and
        // messages land in the lists the callbacks close over.
        MqttConnection client = new MqttClientBuilder()
                .setContext(TuyaSdk.getApplication())
                .setUserInfoSource(new UserInfoProvider())
                .setMqttConfig(new MqttConfigBean())
                .setTraceHandler(new MqttTraceLogger())
                .setEventListener(new MqttEventListener() {
                    @Override
                    public void onEvent(String eventType, String payload) {
                        events.add(eventType);
                    }

                    @Override
                    public void onError() {
                        events.add("error");
                    }
                })
                .setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable cause) {
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) {
                        received.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8));
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                    }
                })
                .createClient();
        client.connect();
        // The listener gets "connected" once the link is up, and nothing else before it.
        waitFor(client::isConnected);
        assertEquals("[connected]", events.toString());
        List<String> results = new ArrayList<>();
        // The subscribe completes before the publish, so the message published to the same topic
        // comes back through messageArrived; each action callback adds "ok" or its error code.
        client.subscribe("smart/mb/test", 1, action(results));
        waitFor(() -> results.size() == 1);
        client.publish("smart/mb/test", "hello".getBytes(StandardCharsets.UTF_8), 1, false, action(results));
        waitFor(() -> received.size() == 1 && results.size() == 2);
        assertEquals("[smart/mb/test hello]", received.toString());
        assertEquals("[ok, ok]", results.toString());
        // The cache path is "smart/mb/" followed by the current user's uid.
        assertEquals("smart/mb/" + StandInCloud.get().currentUser().getUid(), new UserInfoProvider().getCachePath());
        // disconnect takes effect before it returns, since isConnected is already false on the
        // next line.
        client.disconnect();
        assertFalse(client.isConnected());

        // Nothing listens on port 1 of localhost, so connect fails and this listener appends
        // "error" to the shared list.
        MqttConfigBean nowhere = new MqttConfigBean();
        nowhere.setServerUri("tcp://localhost:1");
        MqttConnection refused = new MqttClientBuilder().setMqttConfig(nowhere).setEventListener(new MqttEventListener() {
            @Override
            public void onEvent(String eventType, String payload) {
            }

            @Override
            public void onError() {
                events.add("error");
            }
        }).createClient();
        refused.connect();
        waitFor(() -> events.size() == 2);
        assertEquals("[connected, error]", events.toString());
    }

    private static MqttActionCallback action(List<String> results) {
        return new MqttActionCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                results.add(errorCode);
            }
        };
    }

    /** Records the service's session events, with whether it was connected when told. */
    private static SessionListener session(MqttServiceApi mqtt, List<String> events) {
        return new SessionListener() {
            @Override
            public void onConnected() {
                // Reading isConnected inside onConnected shows whether the service counts itself
                // connected before telling listeners; the test expects true.
                events.add("connected " + mqtt.isConnected());
            }

            @Override
            public void onStatusChanged(String oldStatus, String newStatus) {
                events.add(oldStatus + " -> " + newStatus);
            }
        };
    }

    @Test
    public void serverCheckFollowsTheMqttService() throws InterruptedException {
        // ServiceLocator hands out the service under test; later in this test, SmartConfigProvider
        // builds a separate instance.
        MqttServiceApi mqtt = ServiceLocator.getService(MqttServiceApi.class);
        List<String> events = new CopyOnWriteArrayList<>();
        mqtt.addListener(session(mqtt, events));
        // Only sendDps records anything, so each accepted device packet shows up as "dps <devId>
        // <protocol> <dps>".
        mqtt.registerDeviceControlApi(new DeviceControlApi() {
            @Override
            public String getDeviceInfo(String deviceId) {
                return null;
            }

            @Override
            public void sendCommand(String topicId, String deviceId, String command) {
            }

            @Override
            public void sendDps(String deviceId, int protocol, JSONObject data) {
                events.add("dps " + deviceId + " " + protocol + " " + data.getJSONObject("dps"));
            }

            @Override
            public boolean isDpSupported(String deviceId, int code, int value) {
                return false;
            }

            @Override
            public String[] getSupportedDps() {
                return new String[0];
            }
        });
        // The server flag follows the service: false before connect, true once connected and false
        // after disconnect.
        assertFalse(TuyaServerInstance.getInstance().isServerConnect());
        mqtt.connect();
        waitFor(() -> events.size() == 1);
        assertEquals("[connected true]", events.toString());
        assertTrue(TuyaServerInstance.getInstance().isServerConnect());
        List<String> results = new CopyOnWriteArrayList<>();
        mqtt.subscribe("smart/mb/in/lamp", new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                results.add(code);
            }

            @Override
            public void onSuccess() {
                results.add("ok");
            }
        });
        waitFor(() -> results.size() == 1);
        // A second client acts as the device and publishes onto the topic the service subscribed
        // to.
        MqttConnection device = new MqttClientBuilder().setMqttConfig(new MqttConfigBean()).createClient();
        device.connect();
        waitFor(device::isConnected);
        // A payload that isn't JSON produces no event; only the next packet reaches sendDps, with
        // protocol 4 and its dps.
        device.publish("smart/mb/in/lamp", "not a packet".getBytes(StandardCharsets.UTF_8), 1, false, null);
        device.publish("smart/mb/in/lamp", ("{\"protocol\":4,\"s\":7,\"v\":\"2.0\",\"data\":{\"devId\":\"lamp1\",\"dps\":{\"1\":true}}}")
                .getBytes(StandardCharsets.UTF_8), 1, false, null);
        waitFor(() -> events.size() == 2);
        device.disconnect();
        // Disconnecting the service reports the status change "connected -> disconnected" to the
        // session listener.
        mqtt.disconnect();
        assertFalse(TuyaServerInstance.getInstance().isServerConnect());
        assertEquals("[connected true, dps lamp1 4 {\"1\":true}, connected -> disconnected]", events.toString());

        events.clear();
        // The property is set only around getHomeData and cleared before connect; the empty event
        // list afterwards shows that this service never connected.
        System.setProperty("mqtt.uri", "tcp://localhost:1");
        MqttServiceApi nowhere = new SmartConfigProvider().getHomeData();
        System.clearProperty("mqtt.uri");
        assertTrue(nowhere != mqtt);
        nowhere.addListener(session(nowhere, events));
        nowhere.connect();
        // A fixed wait gives a failed connect time to report; nothing may arrive, not even a
        // status change.
        Thread.sleep(500);
        nowhere.disconnect();
        assertEquals("[]", events.toString());
    }

    @Test
    public void postedWarningReachesTheListenerUntilUnregistered() {
        List<String> warnings = new ArrayList<>();
        // Nothing else registers the relay, so building it subscribes it; a WarnMessageHolder
        // posted on the SDK event bus reaches the lambda once FakeBleDevice.idle() runs the queued
        // work.
        WarningMessageRelay relay = new WarningMessageRelay(bean -> warnings.add(bean.content));
        WarnMessageBean bean = new WarnMessageBean();
        bean.content = "smoke detected";
        TuyaSdk.getEventBus().post(new WarnMessageHolder(bean));
        FakeBleDevice.idle();
        assertEquals("[smoke detected]", warnings.toString());
        // After unregister, the same post reaches nobody and the list keeps its single entry.
        relay.unregister();
        TuyaSdk.getEventBus().post(new WarnMessageHolder(bean));
        FakeBleDevice.idle();
        assertEquals(1, warnings.size());
    }
}
