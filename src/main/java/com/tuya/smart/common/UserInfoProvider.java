/*
 * Reads the logged-in user from the UserProvider service and derives a cache path, session id and
 * ecode digest from it. Each method looks the service up again on every call. It returns an empty
 * string when the service or the user is missing.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.MD5Util;
import com.tuya.smart.android.user.bean.User;

/**
 * 用户信息提供者实现
 * 从SDK的用户服务中获取用户信息
 */
public class UserInfoProvider implements UserInfoSource {
    
    @Override
    public String getCachePath() {
        UserProvider userProvider = ServiceLocator.getService(UserProvider.class);
        if (userProvider != null) {
            User user = userProvider.getUser().getUser();
            if (user != null) {
                // The cache path is built from the user id; for example, uid abc123 gives
                // smart/mb/abc123.
                return "smart/mb/" + user.getUid();
            }
        }
        return "";
    }
    
    @Override
    public String getSid() {
        UserProvider userProvider = ServiceLocator.getService(UserProvider.class);
        if (userProvider != null) {
            User user = userProvider.getUser().getUser();
            if (user != null) {
                return user.getSid();
            }
        }
        return "";
    }
    
    @Override
    public String getEcodeDigest() {
        UserProvider userProvider = ServiceLocator.getService(UserProvider.class);
        if (userProvider != null) {
            User user = userProvider.getUser().getUser();
            if (user != null) {
                String md5 = MD5Util.md5AsBase64(user.getEcode());
                // Keeps the 16 characters at indexes 8 to 23 of the Base64 MD5 text. substring
                // throws if that text is shorter than 24 characters.
                return md5.substring(8, 24);
            }
        }
        return "";
    }
}
