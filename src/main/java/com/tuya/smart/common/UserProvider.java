/*
 * Supplies the user API object through one getter.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.api.ITuyaUser;

public interface UserProvider {

    ITuyaUser getUser();
}
