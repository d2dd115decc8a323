/*
 * Keeps the current User in memory in front of an IUserStorage backend, loading it lazily on first
 * read and writing through on save and clear. getUser, isLoggedIn and getSessionId all fall back
 * to storage.load while nothing is cached, so a null from storage is retried on the next read.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.user.api.IUserStorage;
import com.tuya.smart.android.user.bean.User;

public class UserModel extends BaseModel implements UserSessionStore {

    private User currentUser;
    private IUserStorage storage;

    public UserModel(Context context, IUserStorage storage) {
        super(context);
        this.storage = storage;
    }

    @Override
    public User getUser() {
        if (currentUser == null) {
            currentUser = storage.load();
        }
        return currentUser;
    }

    @Override
    public boolean saveUser(User user) {
        // Caches the clone rather than the caller's instance and stores that same clone.
        currentUser = (User) user.clone();
        return storage.store(currentUser);
    }

    @Override
    public boolean clearUser() {
        currentUser = null;
        return storage.remove();
    }

    @Override
    public boolean isLoggedIn() {
        // Called for its side effect of loading from storage; a login needs a cached user with
        // both a non-empty uid and sid.
        getUser();
        return currentUser != null && !TextUtils.isEmpty(currentUser.getUid()) && !TextUtils.isEmpty(currentUser.getSid());
    }

    @Override
    public String getSessionId() {
        if (currentUser == null) {
            getUser();
        }
        // Returns an empty string rather than null when no user can be loaded.
        return currentUser == null ? "" : currentUser.getSid();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setStorage(IUserStorage storage) {
        // Swapping storage keeps any cached user, so reads keep returning it until clearUser runs.
        this.storage = storage;
    }
}
