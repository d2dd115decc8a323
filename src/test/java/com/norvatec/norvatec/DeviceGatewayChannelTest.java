/*
 * Runs device and gateway plugin commands through Start.play against StandInCloud. Each test
 * starts from a reset and a device or gateway paired by the Session helper. The output is read as
 * one line per message to Dart, in the form "channel invokeMethod method arguments". This lets the
 * tests check both the answer to each command and the events it sets off, in order. They cover dp
 * publishing against the product schema, rename and removal, online status events, listener
 * registration, requests by api name and gateway sub-device dps.
 */
package com.norvatec.norvatec;

import com.tuya.smart.android.network.StandInCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** D1-D4, G1 and G2: devices, requests and gateways on the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGatewayChannelTest {

    @Before
    public void setUp() {
        // The reset keeps paired devices and their dp values from one test out of the next.
        StandInCloud.reset();
    }

    @Test
    public void publishedDpsAreCheckedAgainstTheSchemaAndReported() {
        String dev = Session.pairWifiDevice();
        String out = Start.play("tuya_device_plugin initDevice {\"deviceId\":\"" + dev + "\"}\n"
                + "tuya_device_plugin publishDps {\"dps\":\"{\\\"1\\\":true}\"}\n"
                + "tuya_device_plugin publishDps {\"dps\":\"{\\\"9\\\":60}\",\"mode\":1}\n"
                + "tuya_device_plugin publishCommands {\"dps\":{\"switch_1\":false}}\n"
                + "tuya_device_plugin getDp {\"dpId\":\"9\"}\n"
                + "tuya_device_plugin publishDps {\"dps\":\"{\\\"1\\\":5}\"}\n"
                + "tuya_device_plugin publishDps {\"dps\":\"{\\\"77\\\":true}\"}\n"
                + "tuya_device_plugin publishDps {\"dps\":\"{\\\"19\\\":10}\"}\n"
                + "tuya_device_plugin publishDps {\"dps\":\"{\\\"9\\\":-1}\"}\n");
        String[] lines = out.split("\n");
        // initDevice adds no line, so each accepted publish gives publishCommandsSuccess null
        // followed by a dpUpdate; the first three commands fill the first six lines, and each
        // refused publish gives a single error line.
        assertEquals("tuya_device_plugin invokeMethod publishCommandsSuccess null", lines[0]);
        assertEquals("tuya_device_plugin invokeMethod dpUpdate {\"devId\":\"" + dev + "\",\"dpStr\":{\"1\":true}}", lines[1]);
        assertTrue(out, lines[3].contains("\"dpStr\":{\"9\":60}"));
        // publishCommands takes dp codes but the update reports them by id, so switch_1 comes back
        // as "1".
        assertTrue(out, lines[5].contains("\"dpStr\":{\"1\":false}"));
        assertEquals("tuya_device_plugin invokeMethod getDpSuccess null", lines[6]);
        // getDp answers getDpSuccess null and then sends the current value as a dpUpdate, here the
        // 60 published earlier.
        assertTrue(out, lines[7].contains("\"dpStr\":{\"9\":60}"));
        // The refusals in order: dp 1 given a number is DP_TYPE_ERROR, dp 77 is DPS_NOT_EXIST, dp
        // 19 is DP_READ_ONLY, and -1 for dp 9, which took 60 above, is also DP_TYPE_ERROR.
        assertTrue(out, lines[8].contains("publishCommandsError {\"code\":\"DP_TYPE_ERROR\""));
        assertTrue(out, lines[9].contains("publishCommandsError {\"code\":\"DPS_NOT_EXIST\""));
        assertTrue(out, lines[10].contains("publishCommandsError {\"code\":\"DP_READ_ONLY\""));
        assertTrue(out, lines[11].contains("publishCommandsError {\"code\":\"DP_TYPE_ERROR\""));
    }

    @Test
    public void renameShowsInTheBeanAndRemoveUnbinds() {
        String dev = Session.pairWifiDevice();
        String out = Start.play("tuya_device_plugin initDevice {\"deviceId\":\"" + dev + "\"}\n"
                + "tuya_device_plugin renameDevice {\"name\":\"Desk Plug\"}\n"
                + "tuya_device_plugin getDeviceBean {\"deviceId\":\"" + dev + "\"}\n"
                + "tuya_device_plugin renameDevice {\"name\":\"\"}\n"
                + "tuya_device_plugin removeDevice {}\n"
                + "tuya_home_plugin getHomeDetail {\"homeId\":1001}\n"
                + "tuya_device_plugin removeDevice {}\n");
        String[] lines = out.split("\n");
        // renameDevice first sends a devInfoUpdate event and then its success answer, which puts
        // getDeviceBean's answer on the third line.
        assertTrue(out, lines[0].contains("devInfoUpdate"));
        assertTrue(out, lines[1].contains("renameDeviceSuccess"));
        assertTrue(out, lines[2].contains("invokeMethod getDeviceBean ") && lines[2].contains("\"name\":\"Desk Plug\""));
        // An empty name is refused with PARAM_ERROR.
        assertTrue(out, lines[3].contains("renameDeviceError {\"code\":\"PARAM_ERROR\""));
        // removeDevice sends a removed event before removeDeviceSuccess; after that the home's
        // device list is empty and a second remove finds no device.
        assertEquals("tuya_device_plugin invokeMethod removed {\"devId\":\"" + dev + "\"}", lines[4]);
        assertTrue(out, lines[5].contains("removeDeviceSuccess"));
        assertTrue(out, lines[6].contains("\"deviceList\":[]"));
        assertTrue(out, lines[7].contains("removeDeviceError {\"code\":\"DEVICE_NOT_EXIST\""));
    }

    @Test
    public void deviceGoingOffAndOnLineReachesDart() throws IOException {
        String dev = Session.pairWifiDevice();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The status changes happen when the input runs out, after initDevice has been read; null
        // is still returned, so the input ends as usual.
        Start.play(new BufferedReader(new StringReader("tuya_device_plugin initDevice {\"deviceId\":\"" + dev + "\"}\n")) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                if (line == null) {
                    // Once Dart listens, the device drops off the cloud and comes back.
                    StandInCloud.get().setOnline(dev, false);
                    StandInCloud.get().setOnline(dev, true);
                }
                return line;
            }
        }, new PrintStream(out, true, "UTF-8"));
        String event = "tuya_device_plugin invokeMethod %s {\"devId\":\"" + dev + "\",\"%s\":%s}\n";
        // Each status change gives two events, statusChanged with online and networkStatusChanged
        // with status, and initDevice adds nothing, so the whole output is these four lines in
        // this order.
        assertEquals(String.format(event, "statusChanged", "online", false) + String.format(event, "networkStatusChanged", "status", false)
                + String.format(event, "statusChanged", "online", true) + String.format(event, "networkStatusChanged", "status", true),
                out.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void unregisteredListenerHearsNothingMore() {
        String dev = Session.pairWifiDevice();
        String out = Start.play("tuya_device_plugin initDevice {\"deviceId\":\"" + dev + "\"}\n"
                + "tuya_device_plugin unRegisterDevListener {}\n"
                + "tuya_device_plugin publishDps {\"dps\":\"{\\\"1\\\":true}\"}\n"
                + "tuya_device_plugin deviceDestroy {}\n");
        // After unRegisterDevListener the publish still answers success, but no dpUpdate follows,
        // and deviceDestroy adds no line.
        assertEquals("tuya_device_plugin invokeMethod publishCommandsSuccess null\n", out);

        String init = "tuya_device_plugin initDevice {\"deviceId\":\"" + dev + "\"}\n";
        // Two initDevice calls still give one dpUpdate for the publish, so the second init does
        // not double the events.
        out = Start.play(init + init + "tuya_device_plugin publishDps {\"dps\":\"{\\\"1\\\":false}\"}\n");
        assertEquals("tuya_device_plugin invokeMethod publishCommandsSuccess null\n"
                + "tuya_device_plugin invokeMethod dpUpdate {\"devId\":\"" + dev + "\",\"dpStr\":{\"1\":false}}\n", out);
    }

    @Test
    public void requestsByApiNameAnswerOrRefuse() {
        String dev = Session.pairWifiDevice();
        String out = Start.play("tuya_device_plugin requestWithApiName {\"apiName\":\"tuya.m.device.get\",\"version\":\"1.0\",\"postData\":{\"devId\":\"" + dev + "\"}}\n"
                + "tuya_device_plugin requestWithApiNameWithoutSession {\"apiName\":\"atop.public.gettime\",\"version\":\"1.0\",\"postData\":{}}\n"
                + "tuya_device_plugin requestWithApiNameWithoutSession {\"apiName\":\"tuya.m.device.get\",\"version\":\"1.0\",\"postData\":{\"devId\":\"" + dev + "\"}}\n"
                + "tuya_device_plugin requestWithApiName {\"apiName\":\"no.such.api\",\"version\":\"1.0\",\"postData\":{}}\n");
        String[] lines = out.split("\n");
        // With a session, tuya.m.device.get answers a JSON string holding the device id; without
        // one, atop.public.gettime answers a string of digits while tuya.m.device.get is refused
        // as USER_SESSION_LOSS, and an unknown api gives API_NOT_EXIST.
        assertTrue(out, lines[0].contains("requestWithApiNameSuccess {\"result\":\"{") && lines[0].contains(dev));
        assertTrue(out, lines[1].matches(".*requestWithApiNameSuccess \\{\"result\":\"\\d+\"}"));
        assertTrue(out, lines[2].contains("requestWithApiNameError {\"code\":\"USER_SESSION_LOSS\""));
        assertTrue(out, lines[3].contains("requestWithApiNameError {\"code\":\"API_NOT_EXIST\""));
    }

    @Test
    public void gatewayReachesItsSubDevices() {
        String gw = Session.pairGateway();
        // Pairs one sub-device before the gateway is initialised, so sb01d2f8c4a6e3 already exists
        // and only the second pairing, of sb02e9a1b7c5d8, reaches the registered listener.
        Start.play("tuya_activator_plugin startGwSubDevActivator {\"deviceId\":\"" + gw + "\"}");
        String out = Start.play("tuya_gateway_plugin initGateway {\"deviceId\":\"" + gw + "\"}\n"
                + "tuya_gateway_plugin registerSubDevListener {}\n"
                + "tuya_activator_plugin startGwSubDevActivator {\"deviceId\":\"" + gw + "\"}\n"
                + "tuya_gateway_plugin getSubDevList {}\n"
                + "tuya_gateway_plugin broadcastDps {\"dps\":\"{\\\"1\\\":true}\"}\n"
                + "tuya_gateway_plugin publishDps {\"localId\":\"0002\",\"dps\":\"{\\\"3\\\":200}\"}\n"
                + "tuya_gateway_plugin multicastDps {\"localId\":\"102\",\"dps\":\"{\\\"1\\\":false}\"}\n"
                + "tuya_gateway_plugin publishDps {\"localId\":\"0001\",\"dps\":\"{\\\"3\\\":200}\"}\n"
                + "tuya_gateway_plugin multicastDps {\"localId\":\"999\",\"dps\":\"{\\\"1\\\":false}\"}\n"
                + "tuya_gateway_plugin unRegisterSubDevListener {}\n"
                + "tuya_gateway_plugin broadcastDps {\"dps\":\"{\\\"1\\\":true}\"}\n");
        String[] lines = out.split("\n");
        // The first five lines come from initGateway, registration and the second pairing; among
        // them the listener hears onSubDevAdded and then onSubDevInfoUpdate with the new
        // sub-device online.
        assertEquals("tuya_gateway_plugin invokeMethod onSubDevAdded {\"devId\":\"sb02e9a1b7c5d8\"}", lines[1]);
        assertTrue(out, lines[2].contains("onSubDevInfoUpdate {\"offlines\":[],\"onlines\":[\"sb02e9a1b7c5d8\"]}"));
        assertTrue(out, lines[5].contains("getSubDevListSuccess") && lines[5].contains("sb01d2f8c4a6e3") && lines[5].contains("sb02e9a1b7c5d8"));
        // broadcastDps reaches both sub-devices with one onSubDevDpUpdate each, and dpStr stays a
        // JSON string here, unlike the object in the device plugin's dpUpdate.
        assertEquals("tuya_gateway_plugin invokeMethod broadcastDpsSuccess null", lines[6]);
        assertEquals("tuya_gateway_plugin invokeMethod onSubDevDpUpdate {\"cid\":\"sb01d2f8c4a6e3\",\"dpStr\":\"{\\\"1\\\":true}\"}", lines[7]);
        assertEquals("tuya_gateway_plugin invokeMethod onSubDevDpUpdate {\"cid\":\"sb02e9a1b7c5d8\",\"dpStr\":\"{\\\"1\\\":true}\"}", lines[8]);
        // publishDps to "0002" and multicastDps to "102" each give a success line and then an
        // update for sb02e9a1b7c5d8 only; "0001" with dp 3 is refused as DPS_NOT_EXIST and "999"
        // as DEVICE_NOT_EXIST.
        assertEquals("tuya_gateway_plugin invokeMethod onSubDevDpUpdate {\"cid\":\"sb02e9a1b7c5d8\",\"dpStr\":\"{\\\"3\\\":200}\"}", lines[10]);
        assertEquals("tuya_gateway_plugin invokeMethod onSubDevDpUpdate {\"cid\":\"sb02e9a1b7c5d8\",\"dpStr\":\"{\\\"1\\\":false}\"}", lines[12]);
        assertTrue(out, lines[13].contains("publishDpsError {\"code\":\"DPS_NOT_EXIST\""));
        assertTrue(out, lines[14].contains("multicastDpsError {\"code\":\"DEVICE_NOT_EXIST\""));
        // After unRegisterSubDevListener the broadcast still succeeds but no update follows, so
        // the output stops at 16 lines.
        assertEquals("tuya_gateway_plugin invokeMethod broadcastDpsSuccess null", lines[15]);
        assertEquals(16, lines.length);
    }
}
