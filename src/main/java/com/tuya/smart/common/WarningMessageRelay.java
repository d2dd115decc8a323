/*
 * Registers itself on the SDK event bus as soon as it is built, then passes the message from each
 * warning event to the listener until unregister is called.
 */
package com.tuya.smart.common;

import com.tuya.smart.home.sdk.api.IWarningMsgListener;
import com.tuya.smart.sdk.TuyaSdk;

/**
 * Forwards warning messages posted on the event bus to the given listener.
 */
public class WarningMessageRelay implements MainThreadSubscriber<WarnMessageHolder> {
    private IWarningMsgListener listener;

    public WarningMessageRelay(IWarningMsgListener listener) {
        this.listener = listener;
        TuyaSdk.getEventBus().register(this);
    }

    @Override
    public void onEventMainThread(WarnMessageHolder evt) {
        // Reads the field once into a local so that an unregister clearing it cannot slip in
        // between the null check and the call.
        IWarningMsgListener listener = this.listener;
        if (listener != null) {
            listener.onWarnMessageArrived(evt.getWarnMessage());
        }
    }

    public void unregister() {
        TuyaSdk.getEventBus().unregister(this);
        this.listener = null;
    }
}
