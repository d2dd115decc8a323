// Stand-in for the smart-home SDK: the account API.
package com.tuya.smart.sdk.api;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IUidLoginCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;

public interface ITuyaUser {
    void getValidateCode(String countryCode, String phoneNumber, IValidateCallback callback);

    void loginWithPhone(String countryCode, String phone, String code, ILoginCallback callback);

    void registerAccountWithPhone(String countryCode, String phone, String passwd, String code, IRegisterCallback callback);

    void loginWithPhonePassword(String countryCode, String phone, String passwd, ILoginCallback callback);

    void resetPhonePassword(String countryCode, String phone, String code, String newPasswd, IResetPasswordCallback callback);

    void registerAccountWithUid(String countryCode, String uid, String passwd, IRegisterCallback callback);

    void loginWithUid(String countryCode, String uid, String passwd, ILoginCallback callback);

    void loginOrRegisterWithUid(String countryCode, String uid, String passwd, ILoginCallback callback);

    void loginOrRegisterWithUid(String countryCode, String uid, String passwd, boolean isCreateHome, IUidLoginCallback callback);

    void logout(ILogoutCallback callback);

    User getUser();
}
