/*
 * Runs one background thread that sends queued BLE write requests one at a time, packet by packet,
 * through a StateChecker. Callers add requests with enqueue, and whether a request is accepted
 * depends on the level set by setLevel or reset. The thread gives each request the next sequence
 * number, writes its packets in order and waits for onWriteResult after each one, then reports
 * success or an error to the request. A write failure fails only the current request, while any
 * other exception also fails every request still waiting in the queue. stopWorker ends the loop.
 */
package com.tuya.smart.common;

import com.tuya.sdk.ble.core.exception.BleConnectionException;
import com.tuya.sdk.ble.core.exception.BleLevelException;
import com.tuya.sdk.ble.core.exception.BleWriteException;
import com.tuya.sdk.ble.core.sender.XRequest;
import com.tuya.smart.android.common.utils.L;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class CommandQueue extends Thread {

    private static final String TAG = "tyble_WorkerThread";
    /**
     * Longest wait for a write confirmation for each packet: 8 seconds, or 8000 ms.
     */
    private final static long WRITE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(8);
    /**
     * Holds at most 40 pending requests; add on a full queue throws IllegalStateException instead
     * of waiting.
     */
    private final BlockingQueue<XRequest> requestQueue = new ArrayBlockingQueue<>(40);
    private boolean running = true;
    private XRequest currentRequest;
    /**
     * Set by onWriteResult just before it interrupts the sleeping writer, and read once the sleep
     * is interrupted.
     */
    private boolean abortOnInterrupt = false;
    /**
     * True only while writeChunk is inside a write, so results that arrive at other times are
     * ignored.
     */
    private boolean writing = false;

    private StateChecker callback;

    private PacketSequence sequence = new PacketSequence();

    // while the level is BLOCK, only BLOCK-level requests are accepted
    private XRequest.Level minLevel = XRequest.Level.NORMAL;

    public CommandQueue(final StateChecker callback) {
        super("write_worker");
        this.callback = callback;
    }

    @Override
    public void run() {
        while (running) {
            try {
                // Cleared before take() so that, if take is interrupted, the catch blocks do not
                // report an error to the previous request.
                currentRequest = null;
                currentRequest = requestQueue.take();
                L.d(TAG, "run: request = " + currentRequest);
                // The sequence is assigned when the request is taken rather than when it is
                // enqueued, so the numbers follow send order.
                currentRequest.setSequence(sequence.nextSequence());

                callback.onBeforeWrite();
                byte[][] packets = currentRequest.getPackets();

                boolean disconnect = false;

                byte[] data;
                for (int i = 0; i < packets.length; i++) {
                    data = packets[i];

                    // A stop with packets still unsent fails the request.
                    if (!running || !writeChunk(data)) {
                        disconnect = true;
                        break;
                    }
                }

                if (disconnect) {
                    throw new BleWriteException("ble write failure assume ble connection break");
                }
                currentRequest.onSuccess();
                currentRequest = null;
            } catch (BleWriteException e) {
                L.e(TAG, "run: " + e.getMessage());
                if (null != currentRequest) {
                    currentRequest.onError(e);
                }
            } catch (Exception e) {
                L.e(TAG, "run2: " + e.getMessage());
                if (null != currentRequest) {
                    currentRequest.onError(e);
                }
                BleConnectionException exception = new BleConnectionException("ble connection break");
                while (true) {
                    currentRequest = requestQueue.poll();
                    if (currentRequest == null) {
                        break;
                    }
                    currentRequest.onError(exception);
                }
            }
        }
    }

    // Writes one chunk and waits for onWriteResult(); true only if the write was confirmed in time
    private boolean writeChunk(byte[] chunk) {
        writing = true;

        try {
            // A true return from either write means the write was started, and the thread then
            // sleeps until onWriteResult interrupts it. Sleeping the full 8 seconds and a false
            // return both count as failure.
            if (currentRequest.needsAck()) {
                if (callback.writePacketAcked(currentRequest.getServiceUuid(), currentRequest.getCharacteristicUuid(), chunk)) {
                    sleep(WRITE_TIMEOUT_MS);
                }
            } else {
                if (callback.writePacket(currentRequest.getServiceUuid(), currentRequest.getCharacteristicUuid(), chunk)) {
                    sleep(WRITE_TIMEOUT_MS);
                }
            }

        } catch (InterruptedException ignore) {
            writing = false;
            // onWriteResult sets this before interrupting; true means the chunk was confirmed.
            return abortOnInterrupt;
        }
        writing = false;

        return false;
    }

    /**
     * The interrupt wakes writeChunk, which then returns the flag passed in here.
     */
    public void onWriteResult(boolean abort) {
        if (writing) {
            abortOnInterrupt = abort;
            interrupt();
        }
    }


    /**
     * Restarts sequence numbering at 0 and lets requests of every level through again.
     */
    public void reset(){
        sequence.setSequence(0);
        setLevel(XRequest.Level.NORMAL);
    }

    public void setLevel(XRequest.Level level){
        this.minLevel = level;
    }

    /**
     * A rejected request receives onError before this returns false; an accepted one returns true.
     */
    public boolean enqueue(XRequest request) {
        L.i(TAG, "addRequest: request=  "+request);

        if(minLevel == XRequest.Level.BLOCK){
            if(request.getLevel()==XRequest.Level.BLOCK){
                //阻塞直接丢
                return requestQueue.add(request);
            }else{
                //拒绝
                request.onError(new BleLevelException("request are not allowed to execute"));
                //拒绝添加
                L.e(TAG, "addRequest: request are not allowed "+request);
                return false;
            }
        }else {
            //无阻塞
            return requestQueue.add(request);
        }
    }

    /**
     * The interrupt wakes the thread from take or from a write wait, and the loop exits after that
     * pass.
     */
    public void stopWorker() {
        running = false;
        interrupt();
    }
}
