package com.tuya.smart.common;

import android.content.Context;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.user.bean.User;

/**
 * A presenter of account calls: its account business, and the session kept for each login.
 */
public abstract class BaseUserPresenter {
    protected final Context context;
    protected final SafeHandler handler;
    /**
     * Not set here; a subclass must assign it before any account call.
     */
    protected AccountBusiness accountBusiness;

    protected BaseUserPresenter(Context context, SafeHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Keeps the user who logged in as the session. */
    protected void onUserLoggedIn(User user) {
        // Saved through the shared UserManager, so the session outlives this presenter.
        UserManager.getInstance().saveUser(user);
    }
}
