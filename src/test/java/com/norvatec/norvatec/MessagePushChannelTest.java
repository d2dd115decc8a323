/*
 * Drives the message and push channels through Start.play on the StandInCloud and checks each
 * printed reply by its position. Session logs in, which creates home 1001, and pairs a Wi-Fi
 * device, and these two steps leave the messages the assertions expect. Cloud state carries over
 * from one play to the next within a test, so later scripts see what earlier ones changed, while
 * setUp resets it between tests. The indexes assume one printed line per scripted call, so a call
 * that printed nothing or printed twice would shift every later check.
 */
package com.norvatec.norvatec;

import com.tuya.smart.android.network.StandInCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M1, M2, N1 and N2: the message centre and push on the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushChannelTest {

    @Before
    public void setUp() {
        // The reset makes the ids predictable: the first home is 1001 and the two messages get ids
        // "1" and "2".
        StandInCloud.reset();
    }

    @Test
    public void messagesOfCloudEventsAreListedPagedAndDeleted() {
        // Logging in with a new home and pairing the device each leave one message: type 2 from
        // source "1001", and type 3, "was added", from dev.
        String dev = Session.pairWifiDevice();
        String out = Start.play("tuya_message_plugin getMessageList {}\n"
                + "tuya_message_plugin getMessageListByMsgType {\"offset\":0,\"limit\":10,\"msgType\":3}\n"
                + "tuya_message_plugin getMessageListByMsgSrcId {\"offset\":0,\"limit\":10,\"msgType\":2,\"msgSrcId\":\"" + dev + "\"}\n"
                + "tuya_message_plugin getMessageListByMsgType {\"offset\":1,\"limit\":10,\"msgType\":2}\n"
                + "tuya_message_plugin getMessageMaxTime {}\n");
        String[] lines = out.split("\n");
        assertTrue(out, lines[0].contains("\"msgContent\":\"\\\"Smart Plug\\\" was added\",\"msgSrcId\":\"" + dev + "\",\"msgType\":3")
                && lines[0].contains("\"msgSrcId\":\"1001\",\"msgType\":2"));
        // Only the pairing message has type 3, so the filtered list holds one entry and totalCount
        // is 1.
        assertTrue(out, lines[1].contains("getMessageListByMsgTypeSuccess {\"messageList\":[{") && lines[1].endsWith("\"totalCount\":1}"));
        // The source-id query is expected to find the one message from dev, with totalCount 1.
        assertTrue(out, lines[2].contains("getMessageListByMsgSrcIdSuccess") && lines[2].contains(dev) && lines[2].endsWith("\"totalCount\":1}"));
        // There is one type 2 message, so with offset 1 and limit 10 the page skips it and is
        // empty, yet totalCount still counts every match, 1.
        assertEquals("tuya_message_plugin invokeMethod getMessageListByMsgTypeSuccess {\"messageList\":[],\"totalCount\":1}", lines[3]);
        // Only the form is checked, at least nine digits, since the time is not fixed.
        assertTrue(out, lines[4].matches(".*getMessageMaxTimeSuccess \\{\"messageMaxTime\":\\d{9,}}"));

        // Ids "1" and "2" are both messages, so deleting them empties the list; deleting "1" again
        // must fail, and a negative offset is rejected.
        out = Start.play("tuya_message_plugin deleteMessages {\"mIds\":[\"1\",\"2\"]}\n"
                + "tuya_message_plugin getMessageList {}\n"
                + "tuya_message_plugin deleteMessages {\"mIds\":[\"1\"]}\n"
                + "tuya_message_plugin getMessageListByMsgType {\"offset\":-1,\"limit\":10,\"msgType\":2}\n");
        lines = out.split("\n");
        assertEquals("tuya_message_plugin invokeMethod deleteMessagesSuccess null", lines[0]);
        assertEquals("tuya_message_plugin invokeMethod getMessageListSuccess {\"messageList\":[]}", lines[1]);
        assertTrue(out, lines[2].contains("deleteMessagesError {\"code\":\"MESSAGE_NOT_EXIST\""));
        assertTrue(out, lines[3].contains("getMessageListByMsgTypeError {\"code\":\"PARAM_ERROR\""));
    }

    @Test
    public void pushSettingsAreKeptAndNewMessagesArePushed() {
        // The token pairs a device into home 1001 further down this script.
        String token = Session.loginAndToken();
        String out = Start.play("tuya_push_plugin getPushStatus {}\n"
                + "tuya_push_plugin registerDevice {\"aliasId\":\"phone-1\"}\n"
                + "tuya_push_plugin setPushStatusByType {\"pushType\":1,\"isOpen\":false}\n"
                + "tuya_push_plugin getPushStatusByType {\"pushType\":1}\n"
                + "tuya_push_plugin getPushStatusByType {\"pushType\":2}\n"
                + "tuya_push_plugin setPushStatus {\"isOpen\":true}\n"
                + "tuya_push_plugin getPushStatus {}\n"
                + "tuya_push_plugin registerMQPushListener {}\n"
                + "tuya_activator_plugin startMultiActivator {\"ssid\":\"home\",\"password\":\"pw\",\"token\":\"" + token + "\"}\n"
                + "tuya_push_plugin onDestroy {}\n");
        String[] lines = out.split("\n");
        // A status query before registerDevice fails with PUSH_NOT_REGISTERED.
        assertTrue(out, lines[0].contains("getPushStatusError {\"code\":\"PUSH_NOT_REGISTERED\""));
        assertEquals("tuya_push_plugin invokeMethod registerDeviceSuccess null", lines[1]);
        assertEquals("tuya_push_plugin invokeMethod getPushStatusByTypeSuccess {\"result\":false}", lines[3]);
        // Only type 1 was switched off; type 2 keeps its open default and reads true.
        assertEquals("tuya_push_plugin invokeMethod getPushStatusByTypeSuccess {\"result\":true}", lines[4]);
        // The device id is the alias prefixed with "umeng:", and isPushEnable comes back as the
        // string "true".
        assertEquals("tuya_push_plugin invokeMethod getPushStatusSuccess {\"deviceId\":\"umeng:phone-1\",\"isPushEnable\":\"true\"}", lines[6]);
        // Pairing pushes message 2, since the home message took id 1; type 3 matches the "was
        // added" message, which reaches both the registered listener and onReceived.
        assertTrue(out, lines[8].matches("tuya_push_plugin invokeMethod registerMQPushListenerSuccess \\{\"link\":\"message/2\",\"timeStamp\":\\d+,\"type\":3}"));
        assertTrue(out, lines[9].startsWith("tuya_push_plugin invokeMethod onReceived {\"content\":\"\\\"Smart Plug\\\" was added\",\"msgId\":\"2\""));

        out = Start.play("tuya_push_plugin setPushStatus {\"isOpen\":false}\n"
                + "tuya_device_plugin initDevice {\"deviceId\":\"wf01a7c3e9b2d4\"}\n"
                + "tuya_device_plugin removeDevice {}\n");
        // In this newly started app push is switched off and no listener is registered, so
        // removing the device must print neither kind of push line.
        assertTrue(out, !out.contains("onReceived") && !out.contains("registerMQPushListenerSuccess"));
    }
}
