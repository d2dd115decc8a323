/*
 * Mutable record of a type string, a link string and a long timestamp. All three are set by the
 * constructor, and each can be replaced through its setter.
 */
package com.tuya.smart.common;

public class LinkInfo {
    private String type;
    private String link;
    /**
     * Primitive long, so it is never null and keeps whatever value the constructor or setter
     * received.
     */
    private long timeStamp;

    public LinkInfo(String type,String link,long timeStamp){
        this.type = type;
        this.link = link;
        this.timeStamp = timeStamp;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
