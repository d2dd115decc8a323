package com.tuya.smart.common;

import com.tuya.smart.android.user.api.ICheckAccountCallback;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.sdk.api.IResultCallback;

/**
 * Account calls: check and validate an account, log in, change the user's time zone.
 */
public interface UserAccountApi {

    void validateAccount(String account, String psw, IValidateCallback callback);

    void loginWithCredentials(String account, String countryCode, String pwd, ILoginCallback callback);

    void checkAccount(String account, String countryCode, String key, ICheckAccountCallback callback);

    /**
     * The outcome arrives through callback, not as a return value.
     */
    void updateTimezone(String timezoneId, IResultCallback callback);

    void onDestroy();
}
