// Stand-in for the BLE SDK: records read from a device's data channel: the dp holding each
// record's time, the description of the other dps, and the records.
package com.tuya.sdk.ble.core.bean;

import java.util.List;
import java.util.Map;

public class DataParseBean {
    public int timeDpId;
    public List<DpDes> dpDesList;
    public List<BatchDps> batchDps;

    /** A dp of the records: its id, type and length in bytes. */
    public static class DpDes {
        public int dpId;
        public int type;
        public int len;
    }

    /** One record: its time (seconds) and dps. */
    public static class BatchDps {
        public long time;
        public Map<String, Object> dps;
    }
}
