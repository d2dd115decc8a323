/*
 * Prepares a command's payload for BLE writes larger than the mtu. sendSplitCommand first rewrites
 * commandBean.data with splitData into back-to-back segments of mtu bytes, each flagged in its
 * first byte. sendPdu then cuts that buffer into mtu-sized slices and writes each through
 * writeWithoutResponse or sendCommand, chosen by the bean's type. A payload that fits in one mtu
 * is written once, with a response that reports success or failure. createCommand and
 * createNotifyCommand build beans aimed at the write or notify GATT characteristic.
 */
package com.tuya.smart.common;

import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.sdk.tuyamesh.bean.CommandBean;

/**
 * 拆包。第一包开头发送0x40，中间包发送0x80，最后包发送0xc0。
 */
public class SplitCommandSender extends BleCallbacks {

    /**
     * Slices line up with the segments only when this mtu equals the one MeshSecurityHolder holds,
     * which sendPdu reads.
     */
    protected void sendSplitCommand(final CommandBean commandBean, final int mtu, final DiscoveryCallback callback) {
        commandBean.data = splitData(mtu, commandBean.data);
        sendPdu(commandBean, callback);
    }

    protected byte[] splitData(int mtu, byte[] bytes) {

        // The first segment carries mtu bytes, every later one mtu - 1 beside its header: 30 bytes
        // with mtu 20 give 2 segments, 40 bytes give 3.
        int packageCnt = bytes.length <= mtu ? 1 : 1 + (bytes.length - mtu + mtu - 2) / (mtu - 1);

        // Read before the length check, so an empty array throws here; every later segment repeats
        // this original first byte under its own flag.
        byte packageHead = bytes[0];

        if (packageCnt <= 1) {
            return bytes;
        }

        // One extra byte per segment after the first, for its repeated header: 30 bytes at mtu 20
        // become 31, with segment 0 at 0..19 and segment 1 at 20..30.
        byte[] tmp = new byte[bytes.length + packageCnt - 1];

        int pos = 0;
        int tmpPos = 0;

        for (int i = 0; i < packageCnt; i++) {
            int curPackageLen;
            if (i == 0) {
                curPackageLen = Math.min(bytes.length - pos, mtu);

                System.arraycopy(bytes, pos, tmp, tmpPos, curPackageLen);

                // The first segment keeps the payload's own first byte as its header, with the
                // start flag OR'd in.
                tmp[0] = (byte) (packageHead | 0x40);

            } else if (i == packageCnt - 1) {
                curPackageLen = Math.min(bytes.length - pos, mtu - 1);

                tmp[tmpPos] = (byte) (packageHead | 0xC0);
                System.arraycopy(bytes, pos, tmp, tmpPos + 1, curPackageLen);

            } else {
                curPackageLen = Math.min(bytes.length - pos, mtu - 1);

                tmp[tmpPos] = (byte) (packageHead | 0x80);
                System.arraycopy(bytes, pos, tmp, tmpPos + 1, curPackageLen);
            }
            pos += curPackageLen;
            // Each segment occupies exactly mtu slots, so headers sit at multiples of mtu; only
            // the last segment may be shorter.
            tmpPos += mtu;
        }
        return tmp;
    }

    protected void sendPdu(final CommandBean commandBean, final DiscoveryCallback callback) {

        final BleWriteResponse bleWriteResponse = new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                // Any nonzero status counts as a failure and is reported with the fixed error code
                // 11005.
                if (code != 0) {
                    if (callback != null) {
                        callback.onFailure("11005", "sendPdu fail " + code);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }
        };

        byte[] data = commandBean.data;

        // This mtu must match the one splitData used, or slice boundaries fall mid-segment.
        int mtu = MeshSecurityHolder.getInstance().getMtu();

        // Ceiling division: one slice per segment that splitData laid out.
        int packageCnt = (data.length + (mtu - 1)) / mtu;
        if (packageCnt > 1) {
            int curPos = 0;
            for (int i = 0; i < packageCnt; i++) {

                // The last slice takes whatever remains, matching the shorter final segment.
                int curPackageLen = Math.min(data.length - curPos, mtu);
                byte[] cur = new byte[curPackageLen];

                System.arraycopy(data, curPos, cur, 0, curPackageLen);
                curPos += curPackageLen;
                CommandBean curBean = new CommandBean();
                curBean.data = cur;
                curBean.characteristicUUID = commandBean.characteristicUUID;
                curBean.macAddress = commandBean.macAddress;
                curBean.serviceUUID = commandBean.serviceUUID;
                curBean.type = commandBean.type;
                if (curBean.type == CommandBean.CommandType.WRITE_NO_RESPONSE) {
                    // Per-slice write results are discarded; only the overall callback below is
                    // signalled.
                    writeWithoutResponse(curBean, new BleWriteResponse() {
                        @Override
                        public void onResponse(int i) {
                        }
                    });
                } else {
                    sendCommand(curBean, new BleWriteResponse() {
                        @Override
                        public void onResponse(int i) {
                        }
                    });
                }
            }
            // Reached once every slice has been passed to a write call, without waiting for or
            // checking their responses.
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            // Single write: the bleWriteResponse above relays its status to the callback.
            if (commandBean.type == CommandBean.CommandType.WRITE_NO_RESPONSE) {
                writeWithoutResponse(commandBean, bleWriteResponse);
            } else {
                sendCommand(commandBean, bleWriteResponse);
            }
        }
    }

    public CommandBean createCommand(String macAddress, byte[] data, CommandBean.CommandType commandType) {
        CommandBean commandBean= CommandBean.newInstance();
        commandBean.type =commandType;
        commandBean.serviceUUID =GattUuids.writeServiceUuid;
        commandBean.macAddress =macAddress;
        commandBean.characteristicUUID =GattUuids.writeCharacteristicUuid;
        commandBean.data =data;
        return commandBean;
    }

    /**
     * Same as createCommand, but aimed at the notify service and characteristic.
     */
    public CommandBean createNotifyCommand(String macAddress, byte[] data, CommandBean.CommandType commandType) {
        CommandBean commandBean= CommandBean.newInstance();
        commandBean.type =commandType;
        commandBean.serviceUUID =GattUuids.notifyServiceUuid;
        commandBean.macAddress =macAddress;
        commandBean.characteristicUUID =GattUuids.notifyCharacteristicUuid;
        commandBean.data =data;
        return commandBean;
    }
}
