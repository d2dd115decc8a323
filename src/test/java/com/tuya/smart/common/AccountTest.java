/*
 * Tests the account presenter and UserModel on the StandInCloud. Each presenter call reports
 * through a callback into the shared results list, and the assertions read that list by index
 * after FakeBleDevice.idle(), so an index counts every callback since the test began. Successful
 * logins are also checked against UserManager, whose session id must match the cloud's current
 * user. The last test drives UserModel alone with an in-memory IUserStorage to show what it stores
 * and when it counts as logged in.
 */
package com.tuya.smart.common;

import android.os.Looper;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IUserStorage;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** J26: the account presenter on the cloud, and the session that UserModel keeps. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Callback outcomes in call order; JUnit builds a new instance per test, so each test starts
     * with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // The account anna/pw is created and then logged out in both the cloud and UserManager, so
        // each test starts with an existing account and no session.
        StandInCloud.reset();
        StandInCloud.get().registerWithUid("49", "anna", "pw");
        StandInCloud.get().logout();
        UserManager.getInstance().clearUser();
    }

    private ILoginCallback login() {
        return new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                results.add("login " + user.getUsername());
            }

            @Override
            public void onError(String code, String error) {
                results.add(code);
            }
        };
    }

    @Test
    public void presenterLogsInAndKeepsTheSession() {
        UserAccountPresenter presenter = new UserAccountPresenter(TuyaSdk.getApplication(), new SafeHandler(Looper.getMainLooper(), null));
        // Two failures queued in order: a wrong password and an unknown user.
        presenter.loginWithCredentials("anna", "49", "wrong", login());
        presenter.loginWithCredentials("nobody", "49", "pw", login());
        // The assertions after this call expect every queued callback to have been recorded.
        FakeBleDevice.idle();
        assertEquals("[USER_PASSWD_WRONG, USER_NOT_EXISTS]", results.toString());
        // Failed logins must leave no session behind.
        assertFalse(UserManager.getInstance().isLoggedIn());

        presenter.loginWithCredentials("anna", "49", "pw", login());
        FakeBleDevice.idle();
        assertEquals("login anna", results.get(2));
        assertTrue(UserManager.getInstance().isLoggedIn());
        // The presenter keeps the sid the cloud issued as UserManager's session id.
        assertEquals(StandInCloud.get().currentUser().getSid(), UserManager.getInstance().getSessionId());

        presenter.validateAccount("anna", "pw", validate());
        presenter.validateAccount("anna", "nope", validate());
        presenter.updateTimezone("Europe/Paris", result("timezone"));
        // An unknown zone id and temperature unit 3 are rejected with PARAM_ERROR, while
        // Europe/Paris and unit 2 are accepted; results 3 to 8 hold these six outcomes.
        presenter.updateTimezone("Mars/Olympus", result("timezone"));
        presenter.updateTempUnit(2, result("unit"));
        presenter.updateTempUnit(3, result("unit"));
        FakeBleDevice.idle();
        assertEquals("[valid, invalid, timezone, PARAM_ERROR, unit, PARAM_ERROR]", results.subList(3, 9).toString());
        // The accepted timezone is written both to the local user and to the cloud user.
        assertEquals("Europe/Paris", UserManager.getInstance().getUser().getTimezoneId());
        assertEquals("Europe/Paris", StandInCloud.get().currentUser().getTimezoneId());
        assertEquals(2, StandInCloud.get().currentUser().getTempUnit());

        // With the local user cleared, the nickname still changes on the cloud, where anna is
        // still logged in.
        UserManager.getInstance().clearUser();
        presenter.updateNickName("Ann", new IReNickNameCallback() {
            @Override
            public void onSuccess() {
                results.add("nickname");
            }

            @Override
            public void onError(String code, String error) {
                results.add(code);
            }
        });
        FakeBleDevice.idle();
        assertEquals("nickname", results.get(9));
        assertEquals("Ann", StandInCloud.get().currentUser().getNickName());
        presenter.onDestroy();
    }

    private IResultCallback result(String name) {
        return new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                results.add(code);
            }

            @Override
            public void onSuccess() {
                results.add(name);
            }
        };
    }

    @Test
    public void quickCodeLogsTheAccountInOnce() {
        // Logging in on the cloud yields a quick code, and logging out afterwards means the
        // presenter can only get in through that code.
        StandInCloud.get().loginWithUid("49", "anna", "pw");
        String code = StandInCloud.get().newQuickCode();
        StandInCloud.get().logout();
        UserAccountPresenter presenter = new UserAccountPresenter(TuyaSdk.getApplication(), new SafeHandler(Looper.getMainLooper(), null));
        presenter.loginByQuickCode("wrong", "", login());
        presenter.loginByQuickCode(code, "", login());
        presenter.loginByQuickCode(code, "", login());
        FakeBleDevice.idle();
        // A wrong code fails, the right code logs anna in, and the same code a second time fails.
        assertEquals("[QUICK_CODE_INVALID, login anna, QUICK_CODE_INVALID]", results.toString());
        assertEquals(StandInCloud.get().currentUser().getSid(), UserManager.getInstance().getSessionId());
        presenter.onDestroy();
    }

    private IValidateCallback validate() {
        // Records only whether validation passed; the error code is dropped.
        return new IValidateCallback() {
            @Override
            public void onSuccess() {
                results.add("valid");
            }

            @Override
            public void onError(String code, String error) {
                results.add("invalid");
            }
        };
    }

    @Test
    public void userModelKeepsACopyOfTheSessionUntilCleared() {
        List<User> stored = new ArrayList<>();
        // Storage backed by a list of at most one user, so the test can look at what UserModel
        // stores.
        UserModel model = new UserModel(TuyaSdk.getApplication(), new IUserStorage() {
            @Override
            public User load() {
                return stored.isEmpty() ? null : stored.get(0);
            }

            @Override
            public boolean store(User user) {
                stored.clear();
                stored.add(user);
                return true;
            }

            @Override
            public boolean remove() {
                stored.clear();
                return true;
            }
        });
        assertFalse(model.isLoggedIn());
        assertEquals("", model.getSessionId());
        User user = new User();
        user.setUid("ay1");
        user.setSid("s1");
        model.saveUser(user);
        // UserModel hands a copy to storage, not the caller's object.
        assertNotSame(user, stored.get(0));
        assertTrue(model.isLoggedIn());
        assertEquals("s1", model.getSessionId());
        model.clearUser();
        assertFalse(model.isLoggedIn());
        assertTrue(stored.isEmpty());
        // A user whose sid is empty does not count as logged in even after saveUser.
        user.setSid("");
        model.saveUser(user);
        assertFalse(model.isLoggedIn());
    }
}
