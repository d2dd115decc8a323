// Stand-in for the BLE scanner library and the radio: a plain stand-in. Scan requests run for
// their duration on the main thread; each advert a test delivers reaches every running request
// whose filter takes it.
package com.tuya.sdk.blescan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TuyaBleScanner implements ITuyaBleScanner {
    private static final TuyaBleScanner INSTANCE = new TuyaBleScanner();

    private final List<ScanRequest> running = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TuyaBleScanner newInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public void addScanRequest(ScanRequest request) {
        if (running.contains(request)) {
            return;
        }
        running.add(request);
        request.response.onScanStart();
        handler.postDelayed(() -> {
            if (running.remove(request)) {
                request.response.onScanStop();
            }
        }, request.duration);
    }

    @Override
    public void removeScanRequest(ScanRequest request) {
        if (running.remove(request)) {
            request.response.onScanCancel();
        }
    }

    public void stopScan() {
        for (ScanRequest request : running) {
            removeScanRequest(request);
        }
    }

    /** The radio hears an advert (a test's call). */
    public void deliver(ScanLeBean bean) {
        for (ScanRequest request : running) {
            if (request.filter == null || request.filter.filter(bean)) {
                request.response.onDeviceFounded(bean);
            }
        }
    }
}
