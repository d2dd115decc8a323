/*
 * Worker thread that processes queued devices one at a time for reset. enqueueDevice puts a device
 * into a queue bounded at ten entries. run blocks on the queue, records the taken device as
 * current and calls the reset manager. Because resetDevice takes no argument, the device in
 * progress is exposed through the getters meanwhile.
 */
package com.tuya.smart.common;

import com.tuya.sdk.ble.core.bean.BLEScanDevBean;
import com.tuya.sdk.ble.core.manager.ResetDeviceManager;
import com.tuya.smart.android.common.utils.L;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class BleUnbindThread extends Thread {
    private static final String LOG_TAG = "tyble_UnbindThread";
    /**
     * Must be set before the first device is taken, because run calls it for every device.
     */
    private ResetDeviceManager resetManager;

    public void setResetManager(ResetDeviceManager manager) {
        resetManager = manager;
    }

    private BlockingQueue<BLEScanDevBean> pendingQueue = new ArrayBlockingQueue<>(10);

    /**
     * The field is read once into a local, so a change between the null check and the use cannot
     * dereference null. Before any device is taken, this returns an empty string.
     */
    public String getCurrentAddress() {
        BLEScanDevBean bean = currentBean;
        if (bean == null) {
            return "";
        }
        return bean.address;
    }
    public int getCurrentDeviceType() {
        BLEScanDevBean bean = currentBean;
        if (bean == null) {
            return 0;
        }
        return bean.deviceType;
    }
    public String getCurrentUuid() {
        BLEScanDevBean bean = currentBean;
        if (bean == null) {
            return "";
        }
        return bean.devUuId;
    }
    public String getCurrentSource() {
        return currentSource;
    }
    private BLEScanDevBean currentBean = null;
    private String currentSource = null;

    @Override
    public void run() {
        while (true) {
            try {
                L.d(LOG_TAG, "run() called");
                currentBean = pendingQueue.take();
                L.d(LOG_TAG, "remind size  = " + pendingQueue.size());

                L.d(LOG_TAG, "run() called2 bean = " + currentBean);
                resetManager.resetDevice();
                L.d(LOG_TAG, "run() called3 reset task OVER");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void enqueueDevice(BLEScanDevBean bean, String source) {
        // The source is overwritten on every enqueue, so it reflects the latest caller rather than
        // the device being processed. add throws IllegalStateException when ten devices are
        // already waiting.
        currentSource = source;
        pendingQueue.add(bean);
        L.d(LOG_TAG, "addDevice() called with: queue size  = [" + pendingQueue.size() + "]");
    }
}
