/*
 * Contract for checking dp numbers or values per device, publishing dp strings under a topic in
 * three argument shapes, and storing a string value and a name per device id.
 */
package com.tuya.smart.common;

public interface DeviceDpStore {

    boolean isValid(String devId,  int dp);

    boolean isValid(String devId,  int dp, int value);

    void publish(String topicId, String devId, int type, String dps);

    void publish(String topicId, String dpStr, String devId);

    void publish(String topicId, String dps);

    void setValue(String devId, String value);

    String getValue(String devId);

    String getName(String devId);
}
