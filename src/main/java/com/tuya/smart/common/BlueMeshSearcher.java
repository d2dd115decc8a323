/*
 * Wraps a BLE scanner so callers can look for mesh devices by advertised service UUIDs, by mesh
 * name, by mesh name plus MAC, or by mesh name plus mesh address. Each start method stores its
 * criteria in fields and registers a scan request. That request's filter parses each advertisement
 * into a SearchDeviceBean, stores it in the result's parseObject, and accepts or rejects it.
 * Accepted results come back through onDeviceFounded, which passes them to the current
 * SearchCallback unless stopSearch has set the stopped flag. Scan stop and cancel events go to
 * that same callback.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.tuya.sdk.blescan.FilterTypeEnum;
import com.tuya.sdk.blescan.ITuyaBleScanner;
import com.tuya.sdk.blescan.LeScanResponse;
import com.tuya.sdk.blescan.ScanFilter;
import com.tuya.sdk.blescan.ScanLeBean;
import com.tuya.sdk.blescan.ScanRequest;
import com.tuya.sdk.blescan.TuyaBleScanner;
import com.tuya.sdk.sigmesh.bean.ScanRecord;
import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;
import com.tuya.smart.android.blemesh.bean.SigMeshSearchDeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Runs one BLE scan at a time; each start method removes the current scan request, then replaces
 * the callback, filter state and request, and stopSearch removes the latest request.
 */
public class BlueMeshSearcher implements LeScanResponse {

    private static final String TAG = "BlueMeshSearch";
    private static final int TYPE_NAME_AND_MAC = 1;
    private static final int TYPE_ALL = 0;
    private static final int TYPE_MESH_NAME = 1;
    private static final int TYPE_MESH_ADDRESS = 2;
    /**
     * Created once in the constructor; every start and stop call goes through it.
     */
    private ITuyaBleScanner scanner;
    /**
     * Replaced by each start method just before its request is added, so every later found, stop
     * and cancel event goes to the newest caller.
     */
    private SearchCallback callback;
    /**
     * Filled only by startSearchByServiceUuids and cleared by every start method; the UUID filter
     * and matchDevice both require an advertisement to list all of these UUIDs.
     */
    private List<ParcelUuid> serviceUuids = new ArrayList<>();
    /**
     * Set by stopSearch and reset by every start method; while it is true, onDeviceFounded drops
     * any result the scanner still delivers.
     */
    private boolean stopped;
    private String meshName;
    /**
     * Written by the start methods but read only by matchDevice; each scan filter's rules come
     * from the method that built it, not from this field.
     */
    private int searchType;
    private String macAddress;
    /**
     * -1 means any mesh address; only startSearchByMeshAddress writes it, so it keeps its last
     * value across other searches.
     */
    private int meshAddress = -1;
    /**
     * The request currently registered with the scanner, kept so that the next start call or
     * stopSearch can withdraw it.
     */
    private ScanRequest scanRequest;

    public BlueMeshSearcher(Context context) {
        scanner = TuyaBleScanner.newInstance(context);
    }

    /**
     * 设备搜索
     *
     * @param uuids    指定uuid 来搜索设备
     */
    public void startSearchByServiceUuids(UUID[] uuids, long time, SearchCallback callback) {
        // Withdrawn before the shared fields change, because the old filter reads those fields for
        // every result it checks.
        scanner.removeScanRequest(scanRequest);
        // Cleared before the empty check, so an empty call still resets the stop flag and drops
        // the previous scan and UUID filter, but starts no scan.
        stopped = false;
        searchType = TYPE_ALL;
        serviceUuids.clear();
        if (uuids == null || uuids.length == 0) {
            Logger.i(TAG, "serviceUUIDs is empty");
            return;
        }

        // The filter reads serviceUuids when each result arrives; a later start call removes this
        // request before it clears the list.
        if (uuids != null) {
            for (UUID uuid : uuids) {
                serviceUuids.add(new ParcelUuid(uuid));
            }
        }
        // The request reports back to this object through LeScanResponse, and it scans for the
        // caller's duration.
        ScanRequest.Builder builder = new ScanRequest.Builder()
                .setDuration(time)
                .setType(FilterTypeEnum.ADD)
                .setResponse(this)
                .setScanFilter(new ScanFilter() {
                    @Override
                    public boolean filter(ScanLeBean bean) {
                        if (bean.device != null) {
                            ScanRecord record = ScanRecord.parseFromBytes(bean.scanRecord);
                            // containsAll means every requested UUID must be advertised, while
                            // extra UUIDs in the record are allowed; the list is non-empty here,
                            // so get(0) below is in range.
                            if (record != null && record.getServiceUuids() != null && record.getServiceUuids().containsAll(serviceUuids)) {
                                Logger.d(TAG, "found name:" + bean.device.getAddress());
                                // Service data is read under the first requested UUID only;
                                // createSearchDevice always returns a SigMeshSearchDeviceBean, so
                                // the cast on the next line holds.
                                SearchDeviceBean searchDeviceBean = SigMeshSearchUtils.createSearchDevice(bean.device, bean.scanRecord, record.getServiceData(serviceUuids.get(0)), bean.rssi);
                                ((SigMeshSearchDeviceBean) searchDeviceBean).setScanRecordBean(record);

                                // onDeviceFounded reads this object back and casts it to
                                // SearchDeviceBean.
                                bean.parseObject = searchDeviceBean;
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean filterOnly(ScanLeBean scanLeBean) {
                        return false;
                    }
                });
        // The callback is set only after the early return above, so an empty UUID call leaves the
        // previous callback to receive later stop or cancel events.
        this.callback = callback;
        scanRequest = builder.build();
        scanner.addScanRequest(scanRequest);
    }

    /**
     * Accepts a device only when its parsed mesh name and MAC both match exactly; TextUtils.equals
     * treats two nulls as equal, so a null name or mac matches only devices that report none.
     */
    public void startSearchByNameAndMac(String name, long time, String mac, SearchCallback callback) {
        scanner.removeScanRequest(scanRequest);
        stopped = false;
        this.meshName = name;
        this.macAddress = mac;
        this.searchType = TYPE_NAME_AND_MAC;
        serviceUuids.clear();
        ScanRequest.Builder builder = new ScanRequest.Builder()
                .setDuration(time)
                .setType(FilterTypeEnum.ADD)
                .setResponse(this)
                .setScanFilter(new ScanFilter() {
                    @Override
                    public boolean filter(ScanLeBean scanLeBean) {
                        SearchDeviceBean device = BleSearchUtils.createBleDevice(scanLeBean.device, scanLeBean.scanRecord, scanLeBean.rssi);
                        if (device == null) {
                            return false;
                        }
                        // Stored before the match test, so rejected results carry the parsed bean
                        // too.
                        scanLeBean.parseObject = device;
                        return TextUtils.equals(meshName, device.getMeshName()) && TextUtils.equals(macAddress, device.getMacAdress());
                    }

                    @Override
                    public boolean filterOnly(ScanLeBean scanLeBean) {
                        return false;
                    }
                });
        this.callback = callback;
        scanRequest = builder.build();
        scanner.addScanRequest(scanRequest);
    }

    /**
     * Passing -1 as the address skips the address test and leaves the mesh name as the only check.
     */
    public void startSearchByMeshAddress(String name, int address, long time, SearchCallback callback) {
        scanner.removeScanRequest(scanRequest);
        stopped = false;
        this.meshName = name;
        this.meshAddress = address;
        serviceUuids.clear();
        searchType = TYPE_MESH_ADDRESS;
        ScanRequest.Builder builder = new ScanRequest.Builder()
                .setDuration(time)
                .setType(FilterTypeEnum.ADD)
                .setResponse(this)
                .setScanFilter(new ScanFilter() {
                    @Override
                    public boolean filter(ScanLeBean scanLeBean) {
                        SearchDeviceBean device = BleSearchUtils.createBleDevice(scanLeBean.device, scanLeBean.scanRecord, scanLeBean.rssi);
                        // Assigned before the null check, so a rejected result may carry null
                        // here.
                        scanLeBean.parseObject = device;
                        if (device == null) {
                            return false;
                        } else {
                            // For example, with meshAddress 5 a device at address 7 is rejected
                            // before its name is compared; with -1 the address is not checked.
                            if (meshAddress != -1 && device.getMeshAddress() != meshAddress) {
                                return false;
                            }
                            return TextUtils.equals(meshName, device.getMeshName());
                        }
                    }

                    @Override
                    public boolean filterOnly(ScanLeBean scanLeBean) {
                        return false;
                    }
                });
        this.callback = callback;
        scanRequest = builder.build();
        scanner.addScanRequest(scanRequest);
    }

    /**
     * Accepts devices whose mesh name equals name, and also any device reporting the literal name
     * "out_of_mesh", whatever name was requested.
     */
    public void startSearchByName(String name, long time, SearchCallback callback) {
        scanner.removeScanRequest(scanRequest);
        stopped = false;
        // TYPE_ALL with a non-empty meshName makes matchDevice take its name branch, which applies
        // the same rule as this filter.
        this.searchType = TYPE_ALL;
        this.meshName = name;
        serviceUuids.clear();
        ScanRequest.Builder builder = new ScanRequest.Builder()
                .setDuration(time)
                .setType(FilterTypeEnum.ADD)
                .setResponse(this)
                .setScanFilter(new ScanFilter() {
                    @Override
                    public boolean filter(ScanLeBean scanLeBean) {
                        SearchDeviceBean device = BleSearchUtils.createBleDevice(scanLeBean.device, scanLeBean.scanRecord, scanLeBean.rssi);
                        if (device == null) {
                            return false;
                        }
                        if (TextUtils.equals(meshName, device.getMeshName()) || TextUtils.equals("out_of_mesh", device.getMeshName())) {
                            scanLeBean.parseObject = device;
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean filterOnly(ScanLeBean scanLeBean) {
                        return false;
                    }
                });
        this.callback = callback;
        scanRequest = builder.build();
        scanner.addScanRequest(scanRequest);
    }

    /**
     * 按名称搜索设备，名称为空时按服务 UUID 搜索
     */
    public void startSearch(String name, UUID[] uuids, long duration, SearchCallback callback) {
        // A null or empty name falls through to the UUID search. For example, startSearch("",
        // uuids, 10000, cb) scans by uuids, and if uuids is also empty no scan starts.
        if (!TextUtils.isEmpty(name)) {
            startSearchByName(name, duration, callback);
        } else {
            startSearchByServiceUuids(uuids, duration, callback);
        }
    }

    /**
     * Synchronized on this searcher, so results reach the callback one at a time; a null
     * parseObject is passed on as null.
     */
    @Override
    public synchronized void onDeviceFounded(ScanLeBean scanLeBean) {
        if (stopped) {
            return;
        }

        if (callback != null) {
            callback.onDeviceFound((SearchDeviceBean) scanLeBean.parseObject);
        }
    }

    /**
     * Nothing happens when the scan starts, because SearchCallback has only found, stopped and
     * cancelled events.
     */
    @Override
    public void onScanStart() {

    }

    /**
     * Applies the filter rules for the mode held in searchType to an already parsed device, and
     * returns false for any searchType other than 0, 1 or 2.
     */
    private boolean matchDevice(SearchDeviceBean device) {
        if (searchType == TYPE_ALL) {
            // A non-empty meshName selects the name rule; otherwise the stored UUID list decides.
            if (!TextUtils.isEmpty(meshName)) {
                return TextUtils.equals(meshName, device.getMeshName()) || TextUtils.equals("out_of_mesh", device.getMeshName());
            }
            if (device.getDevice() != null) {
                Logger.d(TAG, "name:" + device.getDevice().getName());
                ScanRecord record = ScanRecord.parseFromBytes(device.getScanRecord());
                // With an empty serviceUuids list, containsAll is true, so any device whose record
                // lists some UUIDs passes.
                if (record != null && record.getServiceUuids() != null && record.getServiceUuids().containsAll(serviceUuids)) {
                    if (device instanceof SigMeshSearchDeviceBean) {
                        ((SigMeshSearchDeviceBean) device).setScanRecordBean(record);
                    }
                    return true;
                }
            }
        } else if (searchType == TYPE_NAME_AND_MAC) {
            return TextUtils.equals(meshName, device.getMeshName()) && TextUtils.equals(macAddress, device.getMacAdress());
        } else if (searchType == TYPE_MESH_ADDRESS) {
            if (meshAddress != -1) {
                if (device.getMeshAddress() != meshAddress) {
                    return false;
                }
            }
            return TextUtils.equals(meshName, device.getMeshName());
        }
        return false;

    }

    /**
     * Forwarded whenever the scanner reports the end of a scan, whatever the stopped flag says.
     */
    @Override
    public void onScanStop() {
        Logger.d(TAG, "onSearchStopped");
        if (callback != null)
            callback.onSearchStopped();
    }

    /**
     * Withdraws the request at most once per start; a second call does nothing until a start
     * method clears stopped.
     */
    public void stopSearch() {
        Logger.d(TAG, "stopSearch");
        if (!stopped) {
            stopped = true;
            scanner.removeScanRequest(scanRequest);
        }
    }

    /**
     * Forwarded to the callback stored by the latest start method that got past its early checks.
     */
    @Override
    public void onScanCancel() {
        Logger.d(TAG, "onSearchCanceled");
        if (callback != null) {
            callback.onSearchCanceled();
        }
    }
}
