// Stand-in for the smart-home SDK: a push that came through the cloud's message queue.
package com.tuya.smart.sdk.bean.push;

public class MQCompensationBean {
    private final String link;
    private final long timeStamp;
    private final int type;

    public MQCompensationBean(String link, long timeStamp, int type) {
        this.link = link;
        this.timeStamp = timeStamp;
        this.type = type;
    }

    public String getLink() { return link; }
    public long getTimeStamp() { return timeStamp; }
    public int getType() { return type; }
}
