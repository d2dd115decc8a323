/*
 * Adapts the asynchronous account requests of an AccountBusiness instance to the SDK's callback
 * interfaces. Each method passes its arguments to the matching accountBusiness call with an
 * anonymous Business.ResultListener. That listener's onFailure turns the BusinessResponse into
 * rsp.onError(code, message). Its onSuccess either notifies the caller directly, runs the
 * inherited onUserLoggedIn hook first for the login calls, or patches and saves the locally stored
 * User for the profile updates. A null callback is accepted everywhere and only suppresses the
 * notification, never the local side effects, and onDestroy cancels what is still pending on the
 * shared accountBusiness.
 */
package com.tuya.smart.common;

import android.content.Context;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.user.api.ICheckAccountCallback;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.api.IResultCallback;

public class UserAccountPresenter extends BaseUserPresenter implements UserAccountApi {
    public UserAccountPresenter(Context context, SafeHandler safeHandler) {
        super(context, safeHandler);
        // accountBusiness is inherited rather than declared here; creating it in the constructor
        // is what lets every request method below dereference it without a null check, while
        // onDestroy still guards against null.
        accountBusiness = new AccountBusiness();
    }

    @Override
    public void validateAccount(String account, String psw, final IValidateCallback rsp) {
        accountBusiness.validateAccount(account, psw, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean result, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean result, String apiName) {
                if (rsp != null) {
                    // A successful reply is not enough here: the server's Boolean decides, so a
                    // response that arrives through onSuccess carrying false is still reported via
                    // rsp.onError with that response's code and message.
                    if (result) {
                        rsp.onSuccess();
                    } else {
                        rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }
                }
            }
        });
    }

    @Override
    public void loginWithCredentials(String account, String countryCode, String pwd, final ILoginCallback rsp) {
        accountBusiness.loginWithCredentials(account, countryCode, pwd, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User user, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                // onUserLoggedIn runs before the caller's onSuccess and even when rsp is null, so
                // the login is recorded whether or not anyone listens; every login method below
                // repeats this order.
                onUserLoggedIn(user);
                if (rsp != null) {
                    rsp.onSuccess(user);
                }
            }
        });
    }

    /**
     * Server first, then local: the cached User is renamed only after the request succeeds, so a
     * failed request leaves the stored nickname untouched and only reaches rsp.onError.
     */
    public void updateNickName(final String nickName, final IReNickNameCallback rsp) {
        accountBusiness.updateNickName(nickName, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean result, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean result, String apiName) {
                // As for the temperature and timezone updates, a missing local user means only the
                // local save is skipped.
                User user = UserManager.getInstance().getUser();
                if (user != null) {
                    user.setNickName(nickName);
                    // Writing back through saveUser persists the change; the setter alone only
                    // alters the User object obtained just above.
                    UserManager.getInstance().saveUser(user);
                }
                // The caller is notified after the local save has been attempted, and regardless
                // of whether a local user existed.
                if (rsp != null) {
                    rsp.onSuccess();
                }
            }
        });
    }

    @Override
    public void checkAccount(String account, String countryCode, String key, final ICheckAccountCallback rsp) {
        accountBusiness.checkAccount(account, countryCode, key, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean result, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean result, String apiName) {
                if (rsp != null) {
                    // Same rule as validateAccount: a success response whose Boolean is false is
                    // turned into an error with the response's code and message.
                    if (result) {
                        rsp.onSuccess();
                    } else {
                        rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * Call this when the presenter's owner goes away; it asks accountBusiness to cancel its
     * outstanding requests through cancelAll.
     */
    @Override
    public void onDestroy() {
        if (accountBusiness != null) {
            accountBusiness.cancelAll();
        }
    }

    /**
     * Unlike validateAccount and checkAccount, the Boolean result is ignored here: any response
     * that reaches onSuccess is passed on as rsp.onSuccess, including one carrying false.
     */
    public void sendVerificationCode(String account, String key, final IResultCallback rsp) {
        accountBusiness.sendVerificationCode(account, key, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean result, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean result, String apiName) {
                if (rsp != null) {
                    rsp.onSuccess();
                }
            }
        });
    }

    /**
     * Same flow as sendVerificationCode, with the extra code argument forwarded unchanged in
     * second position; the Boolean result is likewise ignored.
     */
    public void sendVerificationCodeToCountry(String account, String code, String key, final IResultCallback rsp) {
        accountBusiness.sendVerificationCodeToCountry(account, code, key, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean result, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean result, String apiName) {
                if (rsp != null) {
                    rsp.onSuccess();
                }
            }
        });
    }

    /**
     * Success path matches loginWithCredentials: the inherited hook runs first, then the returned
     * User is handed to the caller.
     */
    public void loginByMobile(String mobile, String countryCode, String code, final ILoginCallback rsp) {
        accountBusiness.loginByMobile(mobile, countryCode, code, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User user, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                onUserLoggedIn(user);
                if (rsp != null) {
                    rsp.onSuccess(user);
                }
            }
        });
    }

    /**
     * Another login variant with the same hook-then-callback order; only the request sent by
     * accountBusiness differs.
     */
    public void loginByEmail(String email, String countryCode, String pwd, final ILoginCallback rsp) {
        accountBusiness.loginByEmail(email, countryCode, pwd, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User user, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                onUserLoggedIn(user);
                if (rsp != null) {
                    rsp.onSuccess(user);
                }
            }
        });
    }

    public void loginByAccount(String account, String psw, final ILoginCallback rsp) {
        accountBusiness.loginByAccount(account, psw, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User user, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                onUserLoggedIn(user);
                if (rsp != null) {
                    rsp.onSuccess(user);
                }
            }
        });
    }

    /**
     * qrcCode and uToken are forwarded as given; a successful reply goes through onUserLoggedIn
     * like every other login path here.
     */
    public void loginByQuickCode(String qrcCode, String uToken, final ILoginCallback rsp) {
        accountBusiness.loginByQuickCode(qrcCode, uToken, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User user, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                onUserLoggedIn(user);
                if (rsp != null) {
                    rsp.onSuccess(user);
                }
            }
        });
    }

    /**
     * Argument order is country code before phone, the reverse of loginByMobile; the Boolean
     * reply, here named user, is not inspected.
     */
    public void sendSmsCode(String countryCode, String phone, final IResultCallback rsp) {
        accountBusiness.sendSmsCode(countryCode, phone, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean user, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean user, String apiName) {
                if (rsp != null) {
                    rsp.onSuccess();
                }
            }
        });
    }

    public void updateTempUnit(int unit, final IResultCallback rsp) {
        // The final copy lets the anonymous listener capture the value, and both the request and
        // the later local update use it. Example: updateTempUnit(1, cb) sends 1, and on success
        // sets the cached user's temp unit to 1, saves it, then calls cb.onSuccess().
        final int tempUnit = unit;
        accountBusiness.updateTempUnit(tempUnit, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean flag, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean flag, String apiName) {
                // A missing local user skips only the local update; the caller still gets
                // onSuccess because the server accepted the change.
                User user = UserManager.getInstance().getUser();
                if (user != null) {
                    user.setTempUnit(tempUnit);
                    UserManager.getInstance().saveUser(user);
                }
                if (rsp != null) {
                    rsp.onSuccess();
                }
            }
        });
    }

    @Override
    public void updateTimezone(String timezoneId, final IResultCallback rsp) {
        // timezoneId_ plays the same role as tempUnit above: a final copy for the listener,
        // holding the same reference as the parameter that is sent in the request.
        final String timezoneId_ = timezoneId;
        accountBusiness.updateTimezone(timezoneId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean flag, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean flag, String apiName) {
                // On success the new timezone is written into the locally stored user, if any,
                // before the caller is notified.
                User user = UserManager.getInstance().getUser();
                if (user != null) {
                    user.setTimezoneId(timezoneId_);
                    UserManager.getInstance().saveUser(user);
                }
                if (rsp != null) {
                    rsp.onSuccess();
                }
            }
        });
    }

    /**
     * Country code comes first here, then mobile and password; extraParams is forwarded untouched,
     * and success follows the usual hook-then-callback order.
     */
    public void loginWithExtraParams(String countryCode, String mobile, String pswd, String extraParams, final ILoginCallback rsp) {
        accountBusiness.loginWithExtraParams(countryCode, mobile, pswd, extraParams, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User user, String apiName) {
                if (rsp != null) {
                    rsp.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                // The user is recorded through the inherited hook before rsp sees it, exactly as
                // in the other login methods.
                onUserLoggedIn(user);
                if (rsp != null) {
                    rsp.onSuccess(user);
                }
            }
        });
    }
}
