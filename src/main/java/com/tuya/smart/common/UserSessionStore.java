package com.tuya.smart.common;

import com.tuya.smart.android.user.api.IUserStorage;
import com.tuya.smart.android.user.bean.User;

/**
 * The logged-in user and the storage that keeps it.
 */
public interface UserSessionStore {

    /** The user, or null when none is logged in. */
    User getUser();

    boolean saveUser(User user);

    boolean clearUser();

    boolean isLoggedIn();

    /** The session id, or "" when none is logged in. */
    String getSessionId();

    void onDestroy();

    /**
     * Replaces where the user is kept. UserManager starts with an in-memory storage.
     */
    void setStorage(IUserStorage storage);
}
