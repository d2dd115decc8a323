/*
 * Groups mesh sub-devices locally by sending a chain of per-model configuration commands to each
 * node, using the mesh bean that SigMeshBeanHolder holds for this meshId. Adding and removing
 * share one path: look up the device, check that the provisioned node and the device are locally
 * online, build a command list from the device category, then run it with sendCommandSequence.
 * That method sends one command at a time and starts the next only after both the send and its
 * MeshSubCommandRequest succeed. removeDevices runs several removals and folds their results into
 * one callback, while queryDeviceInGroupByLocal runs a MeshQueryTask and then creates a
 * MeshGroupQueryRequest.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.sdk.sigmesh.bean.ProvisionedMeshNode;
import com.tuya.sdk.sigmesh.bean.TuyaSigMeshBean;
import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshGroup;
import com.tuya.smart.android.blemesh.callback.ILocalQueryGroupDevCallback;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.sdk.api.IGroupListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.TYDevicePublishModeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SigMeshLocalGroup implements ITuyaBlueMeshGroup {
    private ITuyaBlueMesh blueMesh;
    /**
     * Key used on every call to fetch the mesh bean from SigMeshBeanHolder and to record mesh info
     * in SigMeshStoreHolder's store.
     */
    private String meshId;
    /**
     * Converted with ByteArrayUtils.toBytes and passed as the appAdd of every command; the group
     * query also passes it as bytes and as the string given to MeshGroupQueryRequest.
     */
    private String meshKey;
    private String localId;

    private static final String logTag = "TuyaSigMeshLocalGroup";

    /**
     * The parameter order is meshKey before meshId, the reverse of the field order.
     */
    public SigMeshLocalGroup(String meshKey, String meshId, String localId) {
        blueMesh = new BlueMeshApi(meshId);
        this.meshId = meshId;
        this.meshKey = meshKey;
        this.localId = localId;
    }

    @Override
    public void addDevice(String devId,IResultCallback callback) {
        // A null bean means the mesh API no longer has this id, reported as error "11002".
        final DeviceBean deviceBean = blueMesh.getMeshSubDevBean(devId);
        if(deviceBean == null){
            if(callback != null){
                callback.onError("11002","device is remove");
            }
            return;
        }
        TuyaSigMeshBean bean = SigMeshBeanHolder.getInstance().getBean(meshId);
        // The provisioned node is the connection target, so it and the device's local online flag
        // are both required; otherwise "13006" is reported.
        if (bean == null || bean.getProvisionedMeshNode() == null || !deviceBean.getIsLocalOnline()) {
            if(callback != null){
                callback.onError("13006","mesh_off_line");
            }
            return;
        }

        byte[] nodeAdd = ByteArrayUtils.toBytes(deviceBean.getNodeId());
        byte[] appAdd = ByteArrayUtils.toBytes(meshKey);
        // Adding builds the MeshCommandV2 list, while removal builds the MeshCommandV1 list with
        // the same model ids per category.
        List<MeshCommand> commandList = createLegacyCommandList(deviceBean.getCategory(), nodeAdd, appAdd);
        // The chain starts at index 0; the callback gets onSuccess after the last command, or one
        // onError at the first failure.
        sendCommandSequence(deviceBean.getNodeId(), deviceBean.getDevKey(), bean, commandList, 0, callback);
    }

    @Override
    public void removeDevice(String devId, IResultCallback callback) {
        DeviceBean deviceBean = blueMesh.getMeshSubDevBean(devId);
        removeSubDevice(deviceBean, callback);
    }

    /**
     * Every removal reports to one shared callback: the first per-device error is passed on, and
     * onSuccess once every device has been removed (at once for an empty list).
     */
    public void removeDevices( List<DeviceBean> deviceBeans,IResultCallback callback) {
        // Counts outstanding removals; it is set to -1 once an error has been forwarded.
        final AtomicInteger left = new AtomicInteger(deviceBeans.size());
        IResultCallback each = new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                // getAndSet(-1) forwards only the first error. After it, later errors see -1 and
                // later successes decrement below zero, so nothing more is reported. Example:
                // three devices, the first succeeds (left 2), the second fails (left -1, error
                // forwarded), and the third succeeds (left -2, nothing reported).
                if (left.getAndSet(-1) > 0 && callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onSuccess() {
                // Only the removal that moves the count from 1 to 0 reports success, so onSuccess
                // fires once and only when no error came first.
                if (left.decrementAndGet() == 0 && callback != null) {
                    callback.onSuccess();
                }
            }
        };
        for (DeviceBean deviceBean : deviceBeans) {
            removeSubDevice(deviceBean, each);
        }
        if (deviceBeans.isEmpty() && callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void queryDeviceInGroupByLocal( ILocalQueryGroupDevCallback callback){
        TuyaSigMeshBean bean = SigMeshBeanHolder.getInstance().getBean(meshId);
        // Unlike adding, no per-device online check is made; only the provisioned node is needed.
        if(bean == null || bean.getProvisionedMeshNode() == null){
            if(callback != null){
                callback.onError("13006","mesh_off_line");
            }
            return;
        }
        MeshQueryTask queryTask = new MeshQueryTask();
        byte[] meshKey = ByteArrayUtils.toBytes(this.meshKey);
        byte[] networkKey = MeshSecurityHolder.getInstance().getNetworkKey();
        ProvisionedMeshNode node = bean.getProvisionedMeshNode();
        MeshKeyInfo keyInfo = MeshSecurityHolder.getInstance().getKeyInfo();
        // Connects to the node's MAC with the app key, key info and network key. On success the
        // MeshGroupQueryRequest is handed the caller's callback, which receives the result from
        // it.
        queryTask.start(node.getNodeMac(), bean.getAppkey(), keyInfo, networkKey, meshKey, new BleCallbacks.DiscoveryCallback() {
            @Override
            public void onSuccess() {
                new MeshGroupQueryRequest(SigMeshLocalGroup.this.meshKey, callback);
            }

            @Override
            public void onFailure(String code, String error) {
                if(callback != null){
                    callback.onError(code, error);
                }
            }
        });
        // This runs as soon as start returns, before either callback, so mesh info is recorded
        // whatever the query's outcome.
        SigMeshStoreHolder.getStore().setMeshInfo(MeshSecurityHolder.getInstance().getLocalId(), meshId);
    }

    /**
     * Shared by removeDevice and removeDevices, with the same checks and error codes as addDevice
     * but building the MeshCommandV1 list.
     */
    private void removeSubDevice(DeviceBean deviceBean, IResultCallback callback) {
        if (deviceBean == null) {
            if (callback != null) {
                callback.onError("11002", "device is remove");
            }
            return;
        }
        TuyaSigMeshBean bean = SigMeshBeanHolder.getInstance().getBean(meshId);
        if (bean == null || bean.getProvisionedMeshNode() == null || !deviceBean.getIsLocalOnline()) {
            if(callback != null){
                callback.onError("13006", "mesh_off_line");
            }
            return;
        }

        byte[] nodeAdd = ByteArrayUtils.toBytes(deviceBean.getNodeId());
        byte[] appAdd = ByteArrayUtils.toBytes(meshKey);
        List<MeshCommand> commandList = createCommandList(deviceBean.getCategory(), nodeAdd, appAdd);
        sendCommandSequence(deviceBean.getNodeId(), deviceBean.getDevKey(), bean, commandList, 0, callback);
    }


    @Override
    public void onDestroy() {
        if (blueMesh != null) {
            blueMesh.onDestroy();
        }
    }

    /**
     * Recursive: each call sends commandList[index], and the next index is requested only from the
     * inner success callback, so commands never overlap. The network key, key info and node are
     * re-read on every step.
     */
    private void sendCommandSequence(final String nodeId, final String devKey, final TuyaSigMeshBean bean, final List<MeshCommand> commandList, final int index, final IResultCallback callback) {
        // Past the last index the sequence is finished; an empty list reports success at once.
        if (index >= commandList.size()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        byte[] nodeAdd = ByteArrayUtils.toBytes(nodeId);
        byte[] netKey = MeshSecurityHolder.getInstance().getNetworkKey();
        ProvisionedMeshNode node = bean.getProvisionedMeshNode();
        MeshKeyInfo keyInfo = MeshSecurityHolder.getInstance().getKeyInfo();
        // The device key goes through ByteConvertUtils, while the node id goes through
        // ByteArrayUtils.
        byte[] devKeyBytes = ByteConvertUtils.toBytes(devKey);
        final MeshCommand command = commandList.get(index);

        command.send(node.getNodeMac(), keyInfo, netKey, nodeAdd, devKeyBytes, new BleCallbacks.DiscoveryCallback() {
            @Override
            public void onSuccess() {
                // After the send succeeds, a MeshSubCommandRequest for the same node and this
                // command's payload must also succeed before the next index is sent; its error
                // ends the chain.
                new MeshSubCommandRequest(nodeId,command.getPayload(),new IResultCallback() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        sendCommandSequence( nodeId, devKey, bean, commandList, index + 1, callback);
                    }
                });
            }

            @Override
            public void onFailure(String code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
        // As in the group query, this runs on each step as soon as send is started, not after it
        // completes.
        SigMeshStoreHolder.getStore().setMeshInfo(MeshSecurityHolder.getInstance().getLocalId(), meshId);
    }

    // Builds one command per mesh model id, depending on the category type
    public List<MeshCommand> createCommandList(String category, byte[] nodeAdd, byte[] appAdd) {
        List<MeshCommand> commandList = new ArrayList<>();
        // Category type "01" gives six commands for the same node and app address, one per model
        // id, in this order.
        if (TextUtils.equals(MeshCategoryUtils.getCategoryType(category), "01")) {
            commandList.add(new MeshCommandV1(nodeAdd, appAdd, 4096));
            commandList.add(new MeshCommandV1(nodeAdd, appAdd, 4864));
            commandList.add(new MeshCommandV1(nodeAdd, appAdd, 4870));
            commandList.add(new MeshCommandV1(nodeAdd, appAdd, 4871));
            commandList.add(new MeshCommandV1(nodeAdd, appAdd, 4867));
            commandList.add(new MeshCommandV1(nodeAdd, appAdd, 131072004));
        } else if (TextUtils.equals(MeshCategoryUtils.getCategoryType(category), "02")) {
            // Category type "02" puts model 131072004 first, then one model-4096 command per sub
            // address.
            commandList.add(new MeshCommandV1(nodeAdd, appAdd, 131072004));
            String subCategory = MeshCategoryParser.parseSubCategory(category);
            int count = 0;
            if (!TextUtils.isEmpty(subCategory)) {
                if (subCategory.length() == 4) {
                    // count is the second character of a four-character subCategory minus 1. For
                    // example, a second character of '3' gives count 2, and the loop then adds
                    // three commands. Any other length keeps count at 0, and a non-digit character
                    // here makes parseInt throw NumberFormatException.
                    count = Integer.parseInt(subCategory.substring(1, 2)) - 1;
                }
            }
            // A '0' would give -1; clamping keeps at least one sub command.
            if (count < 0) {
                count = 0;
            }
            for (int i = 0; i <= count; i++) {
                // Each sub command uses the last byte of the base node and app address plus i, so
                // i = 0, 1, 2 gives three consecutive values starting from the original last
                // bytes.
                byte[] subNodeAdd = ByteArrayUtils.toBytes(ByteConvertUtils.getLastByte(nodeAdd) + i);
                byte[] subAppAdd = ByteArrayUtils.toBytes(ByteConvertUtils.getLastByte(appAdd) + i);
                commandList.add(new MeshCommandV1(subNodeAdd, subAppAdd, 4096));
            }
        } else {
            // Any other category type gives two commands: 131072004, then 4096.
            commandList.add(new MeshCommandV1(nodeAdd, appAdd, 131072004));
            commandList.add(new MeshCommandV1(nodeAdd, appAdd, 4096));
        }
        return commandList;
    }

    // Builds one command per mesh model id, depending on the category type
    public List<MeshCommand> createLegacyCommandList(String category, byte[] nodeAdd, byte[] appAdd) {
        List<MeshCommand> commandList = new ArrayList<>();
        // Same layout, model ids and sub-address rule as createCommandList, except that every
        // command is a MeshCommandV2.
        if (TextUtils.equals(MeshCategoryUtils.getCategoryType(category), "01")) {
            commandList.add(new MeshCommandV2(nodeAdd, appAdd, 4096));
            commandList.add(new MeshCommandV2(nodeAdd, appAdd, 4864));
            commandList.add(new MeshCommandV2(nodeAdd, appAdd, 4870));
            commandList.add(new MeshCommandV2(nodeAdd, appAdd, 4871));
            commandList.add(new MeshCommandV2(nodeAdd, appAdd, 4867));
            commandList.add(new MeshCommandV2(nodeAdd, appAdd, 131072004));
        } else if (TextUtils.equals(MeshCategoryUtils.getCategoryType(category), "02")) {
            commandList.add(new MeshCommandV2(nodeAdd, appAdd, 131072004));
            String subCategory = MeshCategoryParser.parseSubCategory(category);
            int count = 0;
            if (!TextUtils.isEmpty(subCategory)) {
                if (subCategory.length() == 4) {
                    count = Integer.parseInt(subCategory.substring(1, 2)) - 1;
                }
            }
            if (count < 0) {
                count = 0;
            }
            for (int i = 0; i <= count; i++) {
                byte[] subNodeAdd = ByteArrayUtils.toBytes(ByteConvertUtils.getLastByte(nodeAdd) + i);
                byte[] subAppAdd = ByteArrayUtils.toBytes(ByteConvertUtils.getLastByte(appAdd) + i);
                commandList.add(new MeshCommandV2(subNodeAdd, subAppAdd, 4096));
            }
        } else {
            commandList.add(new MeshCommandV2(nodeAdd, appAdd, 131072004));
            commandList.add(new MeshCommandV2(nodeAdd, appAdd, 4096));
        }
        return commandList;
    }

    @Override
    public void renameGroup(String name, IResultCallback callback) {

    }

    @Override
    public void dismissGroup(IResultCallback callback) {

    }

    @Override
    public void updateDeviceList(List<String> devIds, IResultCallback callback) {

    }

    @Override
    public void registerGroupListener(IGroupListener listener) {

    }

    @Override
    public void unRegisterGroupListener() {

    }

    @Override
    public void publishDps(String dps, IResultCallback callback) {

    }

    @Override
    public void publishDpCodes(Map<String, Object> dpCodes, IResultCallback callback) {

    }

    @Override
    public void publishDps(String dps, TYDevicePublishModeEnum mode, IResultCallback callback) {

    }

    @Override
    public void queryGroupStatus(IResultCallback callback) {
        // Status is not queried locally; the method logs and reports error "11005".
        L.e(logTag, "not support queryGroupStatus");
        if (callback != null) {
            callback.onError("11005", "not support queryGroupStatus");
        }
    }
}
