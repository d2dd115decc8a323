// Stand-in for the smart-home SDK: an account call with no value back.
package com.tuya.smart.android.user.api;

public interface IReNickNameCallback {
    void onSuccess();

    void onError(String code, String error);
}
