/*
 * Calls each DeviceApiBusiness request against StandInCloud and checks what its listener receives:
 * the result itself on success, or the api name and error code on failure. A device must be
 * registered with the right auth value before it can be activated. Reports need a logged-in
 * session, while the server time does not.
 */
package com.tuya.smart.common;

import com.tuya.sdk.ble.core.bean.BLEActiveBean;
import com.tuya.sdk.ble.core.bean.BLERegisterBean;
import com.tuya.sdk.ble.core.connect.bean.AuthKeyBean;
import com.tuya.smart.android.common.utils.MD5Util;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.android.network.http.BusinessResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9: the BLE device cloud requests answered by the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class DeviceApiBusinessTest {
    private static final String UUID = "tuya6a9c3e1f5b7d";
    /**
     * Register and activate both present this value, and register refuses any other with
     * AUTH_KEY_ERROR.
     */
    private static final String AUTH = MD5Util.md5AsBase64For16("Kx3vQ8wZ2mN7pR4tY6uB9cD1fG5hJ0aL");

    private final DeviceApiBusiness api = new DeviceApiBusiness();
    /**
     * Holds results in arrival order; answer() takes the newest.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        StandInCloud.reset();
        StandInCloud.get().loginOrRegisterWithUid("49", "anna", "pw");
        StandInCloud.get().createHome("Home");
    }

    /**
     * Failures are stored as the api name and error code, successes as the result object.
     */
    private <T> Business.ResultListener<T> listener() {
        return new Business.ResultListener<T>() {
            @Override
            public void onFailure(BusinessResponse response, T result, String apiName) {
                answers.add(apiName + " " + response.getErrorCode());
            }

            @Override
            public void onSuccess(BusinessResponse response, T result, String apiName) {
                answers.add(result);
            }
        };
    }

    private Object answer() {
        // Responses are delivered through the queue, so it is run before the newest answer is
        // taken. If no answer arrived, the remove throws.
        FakeBleDevice.idle();
        return answers.remove(answers.size() - 1);
    }

    @Test
    public void deviceIsRegisteredActivatedAndReports() {
        api.getServerTime(listener());
        assertTrue(answer() instanceof Long);
        api.getAuthKey(UUID, listener());
        AuthKeyBean authKey = (AuthKeyBean) answer();
        assertEquals(32, authKey.encryptedAuthKey.length());
        assertEquals(32, authKey.random.length());

        api.registerDevice(UUID, AUTH, "blel5q7w", "DC:23:4D:6A:9C:01", listener());
        assertEquals("bl01e4c8a2f6b9", ((BLERegisterBean) answer()).getDevId());
        api.activateDevice("bl01e4c8a2f6b9", AUTH, "blel5q7w", "3.0", "1.0.0", listener());
        BLEActiveBean active = (BLEActiveBean) answer();
        // The local key returned at activation is the one StandInCloud keeps for the device.
        assertEquals(StandInCloud.get().device("bl01e4c8a2f6b9").bean.localKey, active.getLocalKey());
        api.getBindStatus(UUID, "", listener());
        assertEquals(true, answer());
        api.reportDps("bl01e4c8a2f6b9", "{\"3\":700}", 0, listener());
        assertEquals(true, answer());
        assertEquals(700, StandInCloud.get().device("bl01e4c8a2f6b9").bean.dps.get("3"));
        // Entries arrive newest first, but records are stored by time, 100 then 200. Each DP takes
        // its value from the latest entry that has it, so DP 3 ends at 600 while DP 1 keeps true
        // from time 100.
        api.batchReportDps("bl01e4c8a2f6b9", "bl01e4c8a2f6b9",
                "[{\"time\":200,\"dps\":{\"3\":600}},{\"time\":100,\"dps\":{\"1\":true,\"3\":300}}]", listener());
        assertEquals(true, answer());
        StandInCloud.Device lamp = StandInCloud.get().device("bl01e4c8a2f6b9");
        assertEquals("[100, 200]", Arrays.asList(lamp.records.get(0).get("time"), lamp.records.get(1).get("time")).toString());
        assertEquals(600, lamp.bean.dps.get("3"));
        assertEquals(true, lamp.bean.dps.get("1"));
        // An entry without dps is refused with PARAM_ERROR and adds no record.
        api.batchReportDps("bl01e4c8a2f6b9", "bl01e4c8a2f6b9", "[{\"time\":300}]", listener());
        assertEquals("tuya.m.device.dp.batchreport PARAM_ERROR", answer());
        assertEquals(2, lamp.records.size());
        api.updateDeviceVersion("bl01e4c8a2f6b9", "1.0.1", "3.0", "", listener());
        assertEquals(true, answer());
    }

    @Test
    public void refusedRequestsGiveTheirErrorCode() {
        api.registerDevice(UUID, "wrong", "blel5q7w", "DC:23:4D:6A:9C:01", listener());
        assertEquals("tuya.m.device.register AUTH_KEY_ERROR", answer());
        // Activating a device that was never registered gives NOT_EXISTS.
        api.activateDevice("bl01e4c8a2f6b9", AUTH, "blel5q7w", "3.0", "1.0.0", listener());
        assertEquals("tuya.m.device.active NOT_EXISTS", answer());
        api.getAuthKey("nosuch", listener());
        assertEquals("tuya.m.device.auth.key.get NOT_EXISTS", answer());
        // After logout a DP report fails with USER_SESSION_LOSS, while the server time is still
        // answered.
        StandInCloud.get().logout();
        api.reportDps("bl01e4c8a2f6b9", "{\"3\":700}", 0, listener());
        assertEquals("tuya.m.device.dp.report USER_SESSION_LOSS", answer());
        api.getServerTime(listener());
        assertTrue(answer() instanceof Long);
    }
}
