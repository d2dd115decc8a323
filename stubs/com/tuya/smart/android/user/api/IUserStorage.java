// Stand-in for the smart-home SDK: where the logged-in user is kept between runs.
package com.tuya.smart.android.user.api;

import com.tuya.smart.android.user.bean.User;

public interface IUserStorage {
    /** The kept user, or null. */
    User load();

    boolean store(User user);

    boolean remove();
}
