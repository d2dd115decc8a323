/*
 * Wraps the cloud's account calls (password and code login, code sending, the account check and
 * profile updates) as asynchronous requests, each answering through a ResultListener. Every method
 * builds its request with params, which names the API and its key–value post data. The inherited
 * asyncRequest then parses the reply as either Boolean or User. Login, check and send-code
 * requests go out without a session, and the profile updates require one.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.user.bean.User;

/**
 * The account APIs of the cloud.
 */
public class AccountBusiness extends Business {
    private static final String LOGIN_API = "user.login.password";
    private static final String CODE_LOGIN_API = "user.login.code";
    private static final String SEND_CODE_API = "user.code.send";
    private static final String CHECK_API = "user.account.check";
    private static final String UPDATE_API = "user.update";

    /**
     * The variable arguments must alternate key and value, with each key a String. For example,
     * ("nickName", "x") gives i = 0, which puts nickName → "x", and then i = 2 ends the loop. With
     * an odd count, reading the missing last value throws ArrayIndexOutOfBoundsException.
     */
    private static ApiParams params(String api, boolean session, Object... keysAndValues) {
        ApiParams params = new ApiParams(api, "1.0");
        params.setSessionRequire(session);
        // Steps two at a time, so each pass reads one key and the value right after it.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.putPostData((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** True when the account's password is that one. */
    public void validateAccount(String account, String psw, ResultListener<Boolean> listener) {
        // Sends the same check API as checkAccount, but with the password instead of the country
        // code.
        asyncRequest(params(CHECK_API, false, "account", account, "passwd", psw), Boolean.class, listener);
    }

    /** True when the account is registered. */
    public void checkAccount(String account, String countryCode, String key, ResultListener<Boolean> listener) {
        asyncRequest(params(CHECK_API, false, "account", account, "countryCode", countryCode), Boolean.class, listener);
    }

    public void loginWithCredentials(String account, String countryCode, String pwd, ResultListener<User> listener) {
        asyncRequest(params(LOGIN_API, false, "account", account, "countryCode", countryCode, "passwd", pwd), User.class, listener);
    }

    public void loginByEmail(String email, String countryCode, String pwd, ResultListener<User> listener) {
        // Uses the email as the account field of the password login.
        loginWithCredentials(email, countryCode, pwd, listener);
    }

    public void loginByAccount(String account, String psw, ResultListener<User> listener) {
        asyncRequest(params(LOGIN_API, false, "account", account, "passwd", psw), User.class, listener);
    }

    public void loginWithExtraParams(String countryCode, String mobile, String pswd, String extraParams, ResultListener<User> listener) {
        // The same password login as loginWithCredentials, plus an extra field holding the
        // caller's extraParams text unchanged.
        asyncRequest(params(LOGIN_API, false, "account", mobile, "countryCode", countryCode, "passwd", pswd, "extra", extraParams),
                User.class, listener);
    }

    public void loginByMobile(String mobile, String countryCode, String code, ResultListener<User> listener) {
        // The code login takes the mobile number as the account, with the code the user received.
        asyncRequest(params(CODE_LOGIN_API, false, "account", mobile, "countryCode", countryCode, "code", code), User.class, listener);
    }

    /** A quick code from another logged-in device. */
    public void loginByQuickCode(String qrcCode, String uToken, ResultListener<User> listener) {
        // Uses the code login API, but sends a quick code and token in place of an account.
        asyncRequest(params(CODE_LOGIN_API, false, "quickCode", qrcCode, "token", uToken), User.class, listener);
    }

    public void sendVerificationCode(String account, String key, ResultListener<Boolean> listener) {
        asyncRequest(params(SEND_CODE_API, false, "account", account), Boolean.class, listener);
    }

    public void sendVerificationCodeToCountry(String account, String code, String key, ResultListener<Boolean> listener) {
        asyncRequest(params(SEND_CODE_API, false, "account", account, "countryCode", code), Boolean.class, listener);
    }

    public void sendSmsCode(String countryCode, String phone, ResultListener<Boolean> listener) {
        // The arguments change places here, so the phone becomes the account and countryCode goes
        // in the code parameter.
        sendVerificationCodeToCountry(phone, countryCode, null, listener);
    }

    public void updateNickName(String nickName, ResultListener<Boolean> listener) {
        // Passes true for the session, as all three update methods do.
        asyncRequest(params(UPDATE_API, true, "nickName", nickName), Boolean.class, listener);
    }

    public void updateTempUnit(int tempUnit, ResultListener<Boolean> listener) {
        asyncRequest(params(UPDATE_API, true, "tempUnit", tempUnit), Boolean.class, listener);
    }

    public void updateTimezone(String timezoneId, ResultListener<Boolean> listener) {
        asyncRequest(params(UPDATE_API, true, "timezoneId", timezoneId), Boolean.class, listener);
    }
}
