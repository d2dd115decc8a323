/*
 * Builds a single UserModel at class load from the application and an IUserStorage that holds the
 * user only in a field, so a stored user lasts until remove is called or the process ends.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.user.api.IUserStorage;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaSdk;

/**
 * The app's user session: a UserModel kept in memory until a storage is set.
 */
public class UserManager {
    private static final UserSessionStore INSTANCE = new UserModel(TuyaSdk.getApplication(), new IUserStorage() {
        private User user;

        @Override
        public User load() {
            return user;
        }

        @Override
        public boolean store(User user) {
            // store and remove always report success.
            this.user = user;
            return true;
        }

        @Override
        public boolean remove() {
            user = null;
            return true;
        }
    });

    public static UserSessionStore getInstance() {
        return INSTANCE;
    }
}
