// Stand-in for the smart-home SDK: one message of the message centre.
package com.tuya.smart.sdk.bean.message;

public class MessageBean {
    private final String id;
    private final long time;
    private final String msgSrcId;
    private final String msgTypeContent;
    private final String msgContent;
    private final int msgType;
    private final String icon;

    public MessageBean(String id, long time, String msgSrcId, String msgTypeContent, String msgContent, int msgType, String icon) {
        this.id = id;
        this.time = time;
        this.msgSrcId = msgSrcId;
        this.msgTypeContent = msgTypeContent;
        this.msgContent = msgContent;
        this.msgType = msgType;
        this.icon = icon;
    }

    public String getId() { return id; }
    /** Seconds since the epoch. */
    public long getTime() { return time; }
    public String getDateTime() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(time * 1000));
    }
    public String getMsgSrcId() { return msgSrcId; }
    public String getMsgTypeContent() { return msgTypeContent; }
    public String getMsgContent() { return msgContent; }
    public int getMsgType() { return msgType; }
    public String getIcon() { return icon; }
}
