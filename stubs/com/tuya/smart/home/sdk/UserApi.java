// Stand-in for the smart-home SDK: the account API on the stand-in cloud.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IUidLoginCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.api.ITuyaUser;

import java.util.List;

class UserApi implements ITuyaUser {

    private static StandInCloud cloud() {
        return StandInCloud.get();
    }

    @Override
    public void getValidateCode(String countryCode, String phoneNumber, IValidateCallback callback) {
        StandInCloud.answer(() -> {
            cloud().sendCode(countryCode, phoneNumber);
            return null;
        }, v -> callback.onSuccess(), callback::onError);
    }

    @Override
    public void loginWithPhone(String countryCode, String phone, String code, ILoginCallback callback) {
        StandInCloud.answer(() -> cloud().loginWithCode(countryCode, phone, code), callback::onSuccess, callback::onError);
    }

    @Override
    public void registerAccountWithPhone(String countryCode, String phone, String passwd, String code, IRegisterCallback callback) {
        StandInCloud.answer(() -> cloud().registerWithPhone(countryCode, phone, passwd, code), callback::onSuccess, callback::onError);
    }

    @Override
    public void loginWithPhonePassword(String countryCode, String phone, String passwd, ILoginCallback callback) {
        StandInCloud.answer(() -> cloud().loginWithPhonePassword(countryCode, phone, passwd), callback::onSuccess, callback::onError);
    }

    @Override
    public void resetPhonePassword(String countryCode, String phone, String code, String newPasswd, IResetPasswordCallback callback) {
        StandInCloud.answer(() -> {
            cloud().resetPhonePassword(countryCode, phone, code, newPasswd);
            return null;
        }, v -> callback.onSuccess(), callback::onError);
    }

    @Override
    public void registerAccountWithUid(String countryCode, String uid, String passwd, IRegisterCallback callback) {
        StandInCloud.answer(() -> cloud().registerWithUid(countryCode, uid, passwd), callback::onSuccess, callback::onError);
    }

    @Override
    public void loginWithUid(String countryCode, String uid, String passwd, ILoginCallback callback) {
        StandInCloud.answer(() -> cloud().loginWithUid(countryCode, uid, passwd), callback::onSuccess, callback::onError);
    }

    @Override
    public void loginOrRegisterWithUid(String countryCode, String uid, String passwd, ILoginCallback callback) {
        StandInCloud.answer(() -> cloud().loginOrRegisterWithUid(countryCode, uid, passwd), callback::onSuccess, callback::onError);
    }

    @Override
    public void loginOrRegisterWithUid(String countryCode, String uid, String passwd, boolean isCreateHome, IUidLoginCallback callback) {
        StandInCloud.answer(() -> {
            User user = cloud().loginOrRegisterWithUid(countryCode, uid, passwd);
            List<Long> homes = cloud().homeIds();
            long homeId = isCreateHome ? cloud().createHome("My Home") : homes.isEmpty() ? 0 : homes.get(0);
            return new Object[]{user, homeId};
        }, r -> callback.onSuccess((User) r[0], (Long) r[1]), callback::onError);
    }

    @Override
    public void logout(ILogoutCallback callback) {
        StandInCloud.answer(() -> {
            cloud().logout();
            return null;
        }, v -> callback.onSuccess(), callback::onError);
    }

    @Override
    public User getUser() {
        return cloud().currentUser();
    }
}
