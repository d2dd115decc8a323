/*
 * Keeps the shared DeviceScanCache lists of bound and unbound devices filled from a BLE scan and
 * tells one listener when either list grows or shrinks. A single ScanRequest with a 30-second
 * duration is built once, and that same object is added by startScan and removed by both stop
 * methods. stopScan also empties the cache, while stopScanKeepCache leaves it intact.
 * parseScanBean offers a second entry point for scan data obtained elsewhere, and
 * updateCacheAfterBind drops a device from the unbound list once it is bound.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.sdk.ble.core.bean.BLEScanDevBean;
import com.tuya.sdk.ble.core.manager.DeviceScanCache;
import com.tuya.sdk.ble.core.manager.ResetDeviceManager;
import com.tuya.sdk.blescan.FilterTypeEnum;
import com.tuya.sdk.blescan.LeScanResponse;
import com.tuya.sdk.blescan.ScanLeBean;
import com.tuya.sdk.blescan.ScanRequest;
import com.tuya.sdk.blescan.TuyaBleScanner;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.sdk.TuyaSdk;

import java.util.Iterator;
import java.util.List;

/**
 * 设备扫描
 */
public final class BleScanCacheManager {
    private static final String LOG_TAG = "tyble_Scanner";
    private static final int DEFAULT_DURATION = 30 * 1000;
    private static BleScanCacheManager instance;
    /**
     * Results are deduplicated by UUID within the list for their bind state. Only a first sighting
     * is added and announced, with onUnbindDeviceChanged or onBindDeviceChanged matching the list
     * that grew.
     */
    private ScanRequest scanRequest = new ScanRequest.Builder().setType(FilterTypeEnum.ADD).setDuration(DEFAULT_DURATION).setResponse(new LeScanResponse() {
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
            BLEScanDevBean curBean = BleAdvParser.parseBleScanDev(bean.name, bean.address, bean.rssi, bean.scanRecord);
            if (curBean == null) {
                return;
            }
            L.i(LOG_TAG, "address = " + bean.address + ", name = " + bean.name + "，category = " + curBean.category + ",deviceType = " + curBean.deviceType);
            BleLogger.logger.log("connect_info", "address = " + bean.address + ", name = " + bean.name + "，category = " + curBean.category + ",deviceType = " + curBean.deviceType);
            if (curBean.isBind) {
                // A matching UUID only refreshes the stored entry, copying data when the address
                // changed, and the listener is not called.
                if (refreshExistingDevice(curBean, DeviceScanCache.INSTANCE.mBindDeviceList)) {
                    return;
                }
            }
            if (!curBean.isBind) {
                if (refreshExistingDevice(curBean, DeviceScanCache.INSTANCE.mUnbindDeviceList)) {
                    return;
                }
            }
            if (!curBean.isBind) {
                DeviceScanCache.INSTANCE.addNewScanDevBean(curBean, DeviceScanCache.INSTANCE.mUnbindDeviceList);
                L.e(LOG_TAG, "foundDevice to unbind list." + curBean.toString());
                if (listener != null) {
                    listener.onUnbindDeviceChanged();
                }
            } else {
                DeviceScanCache.INSTANCE.addNewScanDevBean(curBean, DeviceScanCache.INSTANCE.mBindDeviceList);
                L.e(LOG_TAG, "foundDevice to bind list." + curBean.toString());
                if (listener != null) {
                    listener.onBindDeviceChanged();
                }
            }

        }
    }).build();
    /**
     * May be null; each place that calls it checks for null first.
     */
    private ScanListener listener;
    private BleScanCacheManager() {
    }
    public static synchronized BleScanCacheManager getInstance() {
        if (instance == null) {
            instance = new BleScanCacheManager();
        }
        return instance;
    }
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }
    /**
     * Returns true if a device with the same UUID is already in the list, copying the new data
     * into it when the address differs.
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

    /**
     * Parses scan data supplied by the caller instead of by the running scan. Returns the cached
     * bean for an unbound device and null for an unrecognised or bound one. No listener is
     * notified on this path.
     */
    public BLEScanDevBean parseScanBean(String name, String address, int rssi, byte[] scanRecord) {
        BLEScanDevBean curBean = BleAdvParser.parseBleScanDev(name, address, rssi, scanRecord);
        return handleFoundDevice(curBean);
    }

    /**
     * 保存和处理搜索结果
     *
     * @param curBean 解析后的扫描结果
     * @return 保存和处理搜索结果
     */
    private BLEScanDevBean handleFoundDevice(BLEScanDevBean curBean) {
        if (curBean == null) {
            return null;
        }
        L.d(LOG_TAG, "onDeviceFounded() curBean  = " + curBean);
        // Unlike the scan callback, this path removes any entry with the same UUID rather than
        // refreshing it, so the newest bean takes its place.
        if (!curBean.isBind) {
            removeDeviceByUuid(curBean.devUuId, DeviceScanCache.INSTANCE.mUnbindDeviceList);
            DeviceScanCache.INSTANCE.addNewScanDevBean(curBean, DeviceScanCache.INSTANCE.mUnbindDeviceList);
        } else {
            removeDeviceByUuid(curBean.devUuId, DeviceScanCache.INSTANCE.mBindDeviceList);
            // Bound devices are checked for reset here, which the scan callback does not do.
            ResetDeviceManager.INSTANCE.checkDeviceForReset(curBean);
            DeviceScanCache.INSTANCE.addNewScanDevBean(curBean, DeviceScanCache.INSTANCE.mBindDeviceList);
            return null;
        }
        return curBean;
    }
    /**
     * Removes every entry whose UUID matches. TextUtils.equals treats two nulls as equal.
     */
    private void removeDeviceByUuid(String uuid, List<BLEScanDevBean> sourceList) {
        Iterator<BLEScanDevBean> iterator = sourceList.iterator();
        while (iterator.hasNext()) {
            BLEScanDevBean next = iterator.next();
            if (TextUtils.equals(next.devUuId, uuid)) {
                iterator.remove();
            }
        }
    }
    public void startScan() {
        L.e(LOG_TAG, "start:scan ");
        TuyaBleScanner.newInstance(TuyaSdk.getApplication()).addScanRequest(scanRequest);
    }
    /**
     * 停止扫描
     */
    public void stopScanKeepCache() {
        L.d(LOG_TAG, "stopWithNoneClearCache.....");
        TuyaBleScanner.newInstance(TuyaSdk.getApplication()).removeScanRequest(scanRequest);
    }
    /**
     * 停止扫描
     */
    public void stopScan() {
        L.d(LOG_TAG, "stop.....");
        TuyaBleScanner.newInstance(TuyaSdk.getApplication()).removeScanRequest(scanRequest);
        DeviceScanCache.INSTANCE.clearCache();
    }

    /**
     * Returns the first entry with a matching UUID, or null.
     */
    private BLEScanDevBean findDeviceByUuid(String uuid, List<BLEScanDevBean> sourceList) {
        Iterator<BLEScanDevBean> iterator = sourceList.iterator();
        while (iterator.hasNext()) {
            BLEScanDevBean next = iterator.next();
            if (TextUtils.equals(next.devUuId, uuid)) {
                return next;
            }
        }
        return null;
    }
    //绑定成功后，从未绑定缓存中移除设备。
    public void updateCacheAfterBind(String devUuid) {
        L.d(LOG_TAG, "updateCacheDataForBindSuccessDev " + devUuid);
        // If no unbound entry matches, the cache and the listener are left untouched.
        BLEScanDevBean dev = findDeviceByUuid(devUuid, DeviceScanCache.INSTANCE.mUnbindDeviceList);
        if (dev != null) {
            DeviceScanCache.INSTANCE.mUnbindDeviceList.remove(dev);
            L.d(LOG_TAG, "remove... ");
            // The field is read once, so setListener(null) from another thread cannot cause a call
            // on null between the check and the call.
            ScanListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onUnbindDeviceChanged();
            }
        } else {
            L.d(LOG_TAG, "updateCacheDataForBindSuccessDev ... none find.");
        }
    }
    public interface ScanListener {
        void onUnbindDeviceChanged();
        void onBindDeviceChanged();
    }
}
