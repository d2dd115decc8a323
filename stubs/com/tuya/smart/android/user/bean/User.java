// Stand-in for the smart-home SDK: the account that is logged in.
package com.tuya.smart.android.user.bean;

public class User implements Cloneable {
    private String nickName;
    private String phoneCode;
    private String mobile;
    private String username;
    private String email;
    private String uid;
    private String sid;
    private String headPic;
    private String ecode;
    private int tempUnit;
    private String timezoneId;

    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getPhoneCode() { return phoneCode; }
    public void setPhoneCode(String phoneCode) { this.phoneCode = phoneCode; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getHeadPic() { return headPic; }
    public void setHeadPic(String headPic) { this.headPic = headPic; }
    public String getEcode() { return ecode; }
    public int getTempUnit() { return tempUnit; }
    public void setTempUnit(int tempUnit) { this.tempUnit = tempUnit; }
    public String getTimezoneId() { return timezoneId; }
    public void setTimezoneId(String timezoneId) { this.timezoneId = timezoneId; }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
    public void setEcode(String ecode) { this.ecode = ecode; }
}
