/*
 * Exposes account actions of the SDK user service to Flutter. onMethodCall selects a private
 * method by call.method; that method reads its named string arguments and starts an SDK request.
 * The anonymous callback then reports the outcome by invoking a Success- or Error-suffixed channel
 * method on the channel held by this instance. Nothing is returned through the Result object
 * except notImplemented for unknown names, so Dart must listen for those channel calls. Successful
 * logins and registrations flatten the returned User into the same eight string keys, and the
 * create-home variant adds homeId. Every onError sends a map of the SDK code and message.
 */
package com.tuya.smart.tuya_plugin.handler;

import android.content.Context;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IUidLoginCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.INeedLoginListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class TuyaUserHandler implements MethodChannel.MethodCallHandler {
    /**
     * An instance field, unlike the static one in the push handler, so each user handler only
     * talks to the channel it was built with.
     */
    private MethodChannel methodChannel;

    public TuyaUserHandler(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }

    /**
     * Method names are matched exactly and case-sensitively. Arguments are read inside each target
     * method, so a missing key reaches the SDK as null; the exception is isCreateHome, which is
     * unboxed.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getValidateCode")) {
            getValidateCode(call);
        } else if (call.method.equals("loginWithPhone")) {
            loginWithPhone(call);
        } else if (call.method.equals("registerAccountWithPhone")) {
            registerAccountWithPhone(call);
        } else if (call.method.equals("loginWithPhonePassword")) {
            loginWithPhonePassword(call);
        } else if (call.method.equals("resetPhonePassword")) {
            resetPhonePassword(call);
        } else if (call.method.equals("registerAccountWithUid")) {
            registerAccountWithUid(call);
        } else if (call.method.equals("loginWithUid")) {
            loginWithUid(call);
        } else if (call.method.equals("loginOrRegisterWithUid")) {
            loginOrRegisterWithUid(call);
        } else if (call.method.equals("loginOrRegisterWithUidCreateHome")) {
            loginOrRegisterWithUidCreateHome(call);
        } else if (call.method.equals("logout")) {
            logout();
        } else if (call.method.equals("setOnNeedLoginListener")) {
            setOnNeedLoginListener();
        } else {
            result.notImplemented();
        }
    }

    /**
     * The success event carries no arguments, so the verification code itself is never returned to
     * Dart; only its delivery outcome is.
     */
    private void getValidateCode(MethodCall call) {
        String countryCode = call.argument("countryCode");
        String phoneNumber = call.argument("phoneNumber");
        TuyaHomeSdk.getUserInstance().getValidateCode(countryCode, phoneNumber, new IValidateCallback() {
            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("getValidateCodeSuccess", null);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("getValidateCodeError", arguments);
            }
        });
    }

    /**
     * Logs in with a verification code rather than a password. On success the User is flattened
     * into nickName, phoneCode, mobile, username, email, uid, sid and headPic.
     */
    private void loginWithPhone(MethodCall call) {
        String countryCode = call.argument("countryCode");
        String phoneNumber = call.argument("phoneNumber");
        String code = call.argument("code");
        // Inside the callback, the onError parameter named code shadows this method's local code.
        // That is harmless because the local is only read before the request starts. The same
        // holds in registerAccountWithPhone and resetPhonePassword.
        TuyaHomeSdk.getUserInstance().loginWithPhone(countryCode, phoneNumber, code, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                // HashMap accepts null values, so any User getter that returns null is sent as a
                // key with a null value rather than the key being dropped.
                Map<String, String> arguments = new HashMap<>();
                arguments.put("nickName", user.getNickName());
                arguments.put("phoneCode", user.getPhoneCode());
                arguments.put("mobile", user.getMobile());
                arguments.put("username", user.getUsername());
                arguments.put("email", user.getEmail());
                arguments.put("uid", user.getUid());
                arguments.put("sid", user.getSid());
                arguments.put("headPic", user.getHeadPic());
                methodChannel.invokeMethod("loginWithPhoneSuccess", arguments);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("loginWithPhoneError", arguments);
            }
        });
    }

    /**
     * Registration takes both a password and a verification code. The SDK receives them in the
     * order countryCode, phoneNumber, passwd, code, so swapping the last two here would send the
     * code as the password.
     */
    private void registerAccountWithPhone(MethodCall call) {
        String countryCode = call.argument("countryCode");
        String phoneNumber = call.argument("phoneNumber");
        String passwd = call.argument("passwd");
        String code = call.argument("code");
        TuyaHomeSdk.getUserInstance().registerAccountWithPhone(countryCode, phoneNumber, passwd, code, new IRegisterCallback() {
            @Override
            public void onSuccess(User user) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("nickName", user.getNickName());
                arguments.put("phoneCode", user.getPhoneCode());
                arguments.put("mobile", user.getMobile());
                arguments.put("username", user.getUsername());
                arguments.put("email", user.getEmail());
                arguments.put("uid", user.getUid());
                arguments.put("sid", user.getSid());
                arguments.put("headPic", user.getHeadPic());
                methodChannel.invokeMethod("registerAccountWithPhoneSuccess", arguments);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("registerAccountWithPhoneError", arguments);
            }
        });
    }

    /**
     * Password login for phone accounts. Its success and error payloads match loginWithPhone but
     * use the loginWithPhonePassword event names.
     */
    private void loginWithPhonePassword(MethodCall call) {
        String countryCode = call.argument("countryCode");
        String phoneNumber = call.argument("phoneNumber");
        String passwd = call.argument("passwd");
        TuyaHomeSdk.getUserInstance().loginWithPhonePassword(countryCode, phoneNumber, passwd, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("nickName", user.getNickName());
                arguments.put("phoneCode", user.getPhoneCode());
                arguments.put("mobile", user.getMobile());
                arguments.put("username", user.getUsername());
                arguments.put("email", user.getEmail());
                arguments.put("uid", user.getUid());
                arguments.put("sid", user.getSid());
                arguments.put("headPic", user.getHeadPic());
                methodChannel.invokeMethod("loginWithPhonePasswordSuccess", arguments);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("loginWithPhonePasswordError", arguments);
            }
        });
    }

    /**
     * Sends newPasswd together with the verification code in a single request. Success carries no
     * arguments, so Dart learns nothing about the account beyond the fact that the reset
     * succeeded.
     */
    private void resetPhonePassword(MethodCall call) {
        String countryCode = call.argument("countryCode");
        String phoneNumber = call.argument("phoneNumber");
        String code = call.argument("code");
        String newPasswd = call.argument("newPasswd");
        TuyaHomeSdk.getUserInstance().resetPhonePassword(countryCode, phoneNumber, code, newPasswd, new IResetPasswordCallback() {
            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("resetPhonePasswordSuccess", null);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("resetPhonePasswordError", arguments);
            }
        });
    }

    /**
     * Registers an account identified by the uid string and password instead of a phone number,
     * and reports the created User with the same eight keys as the phone paths.
     */
    private void registerAccountWithUid(MethodCall call) {
        String countryCode = call.argument("countryCode");
        String uid = call.argument("uid");
        String passwd = call.argument("passwd");
        TuyaHomeSdk.getUserInstance().registerAccountWithUid(countryCode, uid, passwd, new IRegisterCallback() {
            @Override
            public void onSuccess(User user) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("nickName", user.getNickName());
                arguments.put("phoneCode", user.getPhoneCode());
                arguments.put("mobile", user.getMobile());
                arguments.put("username", user.getUsername());
                arguments.put("email", user.getEmail());
                arguments.put("uid", user.getUid());
                arguments.put("sid", user.getSid());
                arguments.put("headPic", user.getHeadPic());
                methodChannel.invokeMethod("registerAccountWithUidSuccess", arguments);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("registerAccountWithUidError", arguments);
            }
        });
    }

    /**
     * Takes the same three arguments as registerAccountWithUid and sends the same payload shape;
     * only the SDK call and the event names differ.
     */
    private void loginWithUid(MethodCall call) {
        String countryCode = call.argument("countryCode");
        String uid = call.argument("uid");
        String passwd = call.argument("passwd");
        TuyaHomeSdk.getUserInstance().loginWithUid(countryCode, uid, passwd, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("nickName", user.getNickName());
                arguments.put("phoneCode", user.getPhoneCode());
                arguments.put("mobile", user.getMobile());
                arguments.put("username", user.getUsername());
                arguments.put("email", user.getEmail());
                arguments.put("uid", user.getUid());
                arguments.put("sid", user.getSid());
                arguments.put("headPic", user.getHeadPic());
                methodChannel.invokeMethod("loginWithUidSuccess", arguments);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("loginWithUidError", arguments);
            }
        });
    }

    /**
     * Same three arguments as loginWithUid, but calls the SDK's loginOrRegisterWithUid. Dart
     * receives the same User map under the loginOrRegisterWithUid event names.
     */
    private void loginOrRegisterWithUid(MethodCall call) {
        String countryCode = call.argument("countryCode");
        String uid = call.argument("uid");
        String passwd = call.argument("passwd");
        TuyaHomeSdk.getUserInstance().loginOrRegisterWithUid(countryCode, uid, passwd, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("nickName", user.getNickName());
                arguments.put("phoneCode", user.getPhoneCode());
                arguments.put("mobile", user.getMobile());
                arguments.put("username", user.getUsername());
                arguments.put("email", user.getEmail());
                arguments.put("uid", user.getUid());
                arguments.put("sid", user.getSid());
                arguments.put("headPic", user.getHeadPic());
                methodChannel.invokeMethod("loginOrRegisterWithUidSuccess", arguments);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("loginOrRegisterWithUidError", arguments);
            }
        });
    }

    /**
     * Calls the four-argument SDK overload, whose IUidLoginCallback also supplies a home id. The
     * success map is therefore a Map<String, Object>, so the long homeId can sit beside the
     * strings.
     */
    private void loginOrRegisterWithUidCreateHome(MethodCall call) {
        String countryCode = call.argument("countryCode");
        String uid = call.argument("uid");
        String passwd = call.argument("passwd");
        // Assigning the Object returned by argument to a primitive boolean unboxes it, so the Dart
        // side must send isCreateHome. A missing or null value throws NullPointerException here,
        // before the SDK is called.
        boolean isCreateHome = call.argument("isCreateHome");
        TuyaHomeSdk.getUserInstance().loginOrRegisterWithUid(countryCode, uid, passwd, isCreateHome, new IUidLoginCallback() {
            @Override
            public void onSuccess(User user, long homeId) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("nickName", user.getNickName());
                arguments.put("phoneCode", user.getPhoneCode());
                arguments.put("mobile", user.getMobile());
                arguments.put("username", user.getUsername());
                arguments.put("email", user.getEmail());
                arguments.put("uid", user.getUid());
                arguments.put("sid", user.getSid());
                arguments.put("headPic", user.getHeadPic());
                // Boxed as a Long. Flutter's standard message codec carries it to Dart as an int.
                arguments.put("homeId", homeId);
                methodChannel.invokeMethod("loginOrRegisterWithUidCreateHomeSuccess", arguments);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("loginOrRegisterWithUidCreateHomeError", arguments);
            }
        });
    }

    /**
     * Takes no arguments. On success only logoutSuccess with null is sent, and no state held by
     * this handler changes.
     */
    private void logout() {
        TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("logoutSuccess", null);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("logoutError", arguments);
            }
        });
    }

    /**
     * Registers a global listener on TuyaHomeSdk instead of starting a request. Each time the SDK
     * calls onNeedLogin, Dart receives setOnNeedLoginListenerSuccess with no arguments, so that
     * event name marks a need-login event, not a registration result. The Context passed in is
     * ignored. The anonymous listener reads this handler's channel, so events go to it for as long
     * as the SDK keeps the listener.
     */
    private void setOnNeedLoginListener() {
        TuyaHomeSdk.setOnNeedLoginListener(new INeedLoginListener() {
            @Override
            public void onNeedLogin(Context context) {
                methodChannel.invokeMethod("setOnNeedLoginListenerSuccess", null);
            }
        });
    }
}
