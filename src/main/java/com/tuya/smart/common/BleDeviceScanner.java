/*
 * Runs BLE discovery through a lazily created singleton and reports newly seen unbound devices to
 * a single callback. startScan stores the callback and scan type, empties the local bound and
 * unbound lists and the shared DeviceScanCache, then registers a scan request whose
 * onDeviceFounded does the filtering. In NORMAL mode each raw result is forwarded as it is.
 * Otherwise advertisements are parsed and duplicates by device UUID are absorbed; unbound devices
 * are cached and reported, while bound ones are only handed to ResetDeviceManager. stopScan clears
 * the callback so later results are dropped.
 */
package com.tuya.smart.common;

import com.tuya.sdk.ble.core.bean.BLEScanDevBean;
import com.tuya.sdk.ble.core.manager.DeviceScanCache;
import com.tuya.sdk.ble.core.manager.ResetDeviceManager;
import com.tuya.sdk.blescan.FilterTypeEnum;
import com.tuya.sdk.blescan.LeScanResponse;
import com.tuya.sdk.blescan.ScanLeBean;
import com.tuya.sdk.blescan.ScanRequest;
import com.tuya.sdk.blescan.TuyaBleScanner;
import com.tuya.smart.android.ble.api.BleConfigType;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.ble.api.ScanType;
import com.tuya.smart.android.ble.api.TyBleScanResponse;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.sdk.TuyaSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备扫描
 */
public final class BleDeviceScanner {
    private static final String LOG_TAG = "tyble_Scanner";
    private static final int DEFAULT_DURATION = 30 * 1000;

    private static BleDeviceScanner instance;

    private TyBleScanResponse response;
    private ScanType scanType = ScanType.SINGLE;
    /**
     * Devices already seen in this session, split by bind state. They let a repeated advertisement
     * be recognised and swallowed.
     */
    private List<BLEScanDevBean> unbindDevices = Collections.synchronizedList(new ArrayList<BLEScanDevBean>());
    private List<BLEScanDevBean> bindDevices = Collections.synchronizedList(new ArrayList<BLEScanDevBean>());

    /**
     * Returns true when a device with the same UUID is already listed. If that device's address
     * changed, the stored entry is overwritten with the new data, so the list keeps one entry per
     * UUID while tracking the latest address.
     */
    private boolean refreshExistingDevice(BLEScanDevBean bean, List<BLEScanDevBean> sourceList) {
        for (BLEScanDevBean item : sourceList) {
            if (item.isDevUUIDEquals(bean)) {
                if (!item.isAddressEquals(bean)) {
                    item.copyObj(bean);
                }
                return true;
            }
        }
        return false;
    }

    private BleDeviceScanner() {
    }

    public static synchronized BleDeviceScanner getInstance() {
        if (instance == null) {
            instance = new BleDeviceScanner();
        }
        return instance;
    }

    /**
     * Each call replaces the previous callback and scan type and forgets every device seen so far,
     * so devices found earlier are reported again.
     */
    public void startScan(int duration, ScanType type, TyBleScanResponse callback) {
        response = callback;
        scanType = type;
        unbindDevices.clear();
        bindDevices.clear();
        DeviceScanCache.INSTANCE.clearCache();
        TuyaBleScanner.newInstance(TuyaSdk.getApplication()).addScanRequest(new ScanRequest.Builder().setType(FilterTypeEnum.ADD).setDuration(duration).setResponse(new LeScanResponse() {
            @Override
            public void onScanStart() {
                L.d(LOG_TAG, "onScanStart() called");
            }

            @Override
            public void onScanCancel() {
                L.d(LOG_TAG, "onScanCancel() called");
            }

            @Override
            public void onScanStop() {
                L.d(LOG_TAG, "onScanStop() called");
            }

            @Override
            public void onDeviceFounded(ScanLeBean bean) {
                // NORMAL mode skips parsing and deduplication, so the same device can be reported
                // many times.
                if (scanType == ScanType.NORMAL) {
                    notifyLeScanDevice(bean);
                    return;
                }
                // A null result means the advertisement was not recognised, and the device is
                // ignored.
                BLEScanDevBean curBean = BleAdvParser.parseBleScanDev(bean.name, bean.address, bean.rssi, bean.scanRecord);
                if (curBean == null) {
                    return;
                }
                if (curBean.isBind) {
                    if (refreshExistingDevice(curBean, bindDevices)) {
                        return;
                    }
                }
                if (!curBean.isBind) {
                    if (refreshExistingDevice(curBean, unbindDevices)) {
                        return;
                    }
                }
                // Only a first sighting reaches this point. Unbound devices also go into the
                // shared cache's unbound list, while bound devices are never passed to the
                // callback.
                if (!curBean.isBind) {
                    unbindDevices.add(curBean);
                    DeviceScanCache.INSTANCE.addNewScanDevBean(curBean, DeviceScanCache.INSTANCE.mUnbindDeviceList);
                    notifyScanDevice(curBean);
                } else {
                    bindDevices.add(curBean);
                    ResetDeviceManager.INSTANCE.checkDeviceForReset(curBean);
                }
            }
        }).build());
    }

    /**
     * Clearing the callback first means results that arrive after this call are dropped by the
     * null check in the notify methods; synchronized with them, so it never lands between that
     * check and the call.
     */
    public synchronized void stopScan() {
        response = null;
        TuyaBleScanner.newInstance(TuyaSdk.getApplication()).stopScan();
    }

    /**
     * Synchronized so a callback cannot be cleared by stopScan halfway through building a result.
     */
    private synchronized void notifyScanDevice(BLEScanDevBean bean) {
        if (response != null) {
            ScanDeviceBean deviceBean = new ScanDeviceBean();
            deviceBean.setId(bean.devUuId);
            deviceBean.setName("");
            deviceBean.setProviderName(BleConfigType.PROVIDER_SINGLE_BLE.getType());
            // Categories other than 100 and 200 leave the config type unset.
            if (bean.category == 100) {
                deviceBean.setConfigType(BleConfigType.CONFIG_TYPE_SINGLE.getType());
            } else if (bean.category == 200) {
                deviceBean.setConfigType(BleConfigType.CONFIG_TYPE_WIFI.getType());
            }
            deviceBean.setUuid(bean.devUuId);
            deviceBean.setMac(bean.mac);
            deviceBean.setProductId(bean.productId);
            // 标志位：productKey | 5G
            String supportTfp = bean.support5G ? "1" : "0";
            // A two-bit flag read as binary, with the product-key bit high and the 5G bit low. For
            // example, product key with no 5G gives "10", which is 2.
            String dualMode = bean.isProductKey ? "1" + supportTfp : "0" + supportTfp;
            deviceBean.setFlag(Integer.parseInt(dualMode, 2));
            deviceBean.setIsbind(bean.isBind);

            response.onResult(deviceBean);
        }
    }

    private synchronized void notifyLeScanDevice(ScanLeBean bean) {
        if (response != null) {
            ScanDeviceBean deviceBean = new ScanDeviceBean();
            deviceBean.setMac(bean.address);
            deviceBean.setIsbind(false);
            deviceBean.setName(bean.name);
            // The raw advertisement bytes are carried as a Latin-1 string, one character per byte.
            deviceBean.setData(FrameByteUtils.bytesToLatin1String(bean.scanRecord));
            response.onResult(deviceBean);
        }
    }

    /**
     * Clears only the local list, not DeviceScanCache, so an unbound device seen again afterwards
     * is reported again.
     */
    public void clearUnbindDevices() {
        unbindDevices.clear();
    }
}
