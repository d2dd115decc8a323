// Stand-in for the smart-home SDK: one page of messages and how many there are in all.
package com.tuya.smart.sdk.bean.message;

import java.util.List;

public class MessageListBean {
    private final List<MessageBean> datas;
    private final int totalCount;

    public MessageListBean(List<MessageBean> datas, int totalCount) {
        this.datas = datas;
        this.totalCount = totalCount;
    }

    public List<MessageBean> getDatas() { return datas; }
    public int getTotalCount() { return totalCount; }
}
