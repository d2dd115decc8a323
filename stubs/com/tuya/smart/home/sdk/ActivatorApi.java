// Stand-in for the smart-home SDK: pairing on the stand-in cloud. The radio is a plain stand-in:
// a started session with a valid token finds the next unpaired device of its kind in the cloud's
// device file, reports its steps on the main thread and binds it to the token's home.
package com.tuya.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.builder.TuyaGwActivatorBuilder;
import com.tuya.smart.home.sdk.builder.TuyaGwSubDevActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class ActivatorApi {
    static final long DEFAULT_TIMEOUT_SECONDS = 100;
    static final long FIND_DELAY_MS = 1000;
    static final long BIND_DELAY_MS = 2000;

    /** A token for pairing devices into the home; the home id may be missing, which is refused. */
    public void getActivatorToken(Number homeId, ITuyaActivatorGetToken callback) {
        StandInCloud.answer(() -> StandInCloud.get().newToken(homeId == null ? null : homeId.longValue()),
                callback::onSuccess, callback::onFailure);
    }

    public ITuyaActivator newMultiActivator(ActivatorBuilder builder) {
        // Here a session ends once it has bound one device, just as with newActivator, whereas the
        // Tuya SDK's multi activator can pair several devices in one session.
        return newActivator(builder);
    }

    public ITuyaActivator newActivator(ActivatorBuilder builder) {
        // Only the SSID, token, time-out and listener are taken from the builder, and the Wi-Fi
        // password never leaves the app, whereas the Tuya SDK sends the password to the device so
        // that it can join the network.
        return new Activator("wifi", builder.ssid, builder.token, null, builder.timeOut, builder.listener);
    }

    public ITuyaActivator newGwActivator(TuyaGwActivatorBuilder builder) {
        return new Activator("gateway", null, builder.token, null, builder.timeOut, builder.listener);
    }

    public ITuyaActivator newGwSubDevActivator(TuyaGwSubDevActivatorBuilder builder) {
        return new Activator("sub", null, null, builder.devId, builder.timeOut, builder.listener);
    }

    private static final class Activator implements ITuyaActivator {
        private final String kind;
        private final String ssid;
        private final String token;
        private final String gatewayId;
        private final long timeOutSeconds;
        private final ITuyaSmartActivatorListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Activator(String kind, String ssid, String token, String gatewayId, long timeOutSeconds, ITuyaSmartActivatorListener listener) {
            this.kind = kind;
            this.ssid = ssid;
            this.token = token;
            this.gatewayId = gatewayId;
            this.timeOutSeconds = timeOutSeconds > 0 ? timeOutSeconds : DEFAULT_TIMEOUT_SECONDS;
            this.listener = listener;
        }

        @Override
        public void start() {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> fail("TIME_OUT", "no device was found in time"), timeOutSeconds * 1000);
            handler.post(this::search);
        }

        private void search() {
            StandInCloud cloud = StandInCloud.get();
            long homeId;
            try {
                if ("wifi".equals(kind) && (ssid == null || ssid.isEmpty())) {
                    throw new StandInCloud.CloudError("SSID_EMPTY", "the Wi-Fi name is required");
                }
                if ("sub".equals(kind)) {
                    StandInCloud.Device gateway = cloud.ownDevice(gatewayId);
                    if (!"gateway".equals(gateway.kind)) {
                        throw new StandInCloud.CloudError("GATEWAY_NOT_EXIST", gatewayId + " is not a gateway");
                    }
                    homeId = gateway.homeId;
                } else {
                    homeId = cloud.homeOfToken(token);
                }
            } catch (StandInCloud.CloudError e) {
                fail(e.code, e.getMessage());
                return;
            }
            StandInCloud.Device device = cloud.nextUnpaired(kind);
            if (device == null) {
                return; // nothing to find: the time-out ends the session
            }
            handler.postDelayed(() -> listener.onStep("device_find", device.bean.devId), FIND_DELAY_MS);
            handler.postDelayed(() -> {
                handler.removeCallbacksAndMessages(null);
                DeviceBean bean;
                try {
                    bean = cloud.bind(device, homeId, gatewayId);
                } catch (StandInCloud.CloudError e) {
                    fail(e.code, e.getMessage());
                    return;
                }
                listener.onStep("device_bind_success", bean.devId);
                listener.onActiveSuccess(bean);
            }, BIND_DELAY_MS);
        }

        private void fail(String code, String message) {
            handler.removeCallbacksAndMessages(null);
            listener.onError(code, message);
        }

        @Override
        public void stop() {
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onDestroy() {
            stop();
        }
    }
}
