/*
 * Holds protocol command codes as 16-bit shorts named by their decimal values, plus two int codes,
 * and two static helpers: one logs a model ID in hex, the other checks the frame type carried in a
 * payload's first byte.
 */
package com.tuya.smart.common;

import android.util.Log;

import java.util.Locale;

public class PacketCodec {

    /**
     * Public codes can be referenced from other classes; the private block below is visible only
     * inside this class.
     */
    public static final short COMMAND_4096 = (short) 0x1000;
    public static final short COMMAND_4097 = (short) 0x1001;
    public static final short COMMAND_4099 = (short) 0x1003;
    public static final short COMMAND_4098 = (short) 0x1002;
    public static final short COMMAND_4864 = (short) 0x1300;
    public static final short COMMAND_4867 = (short) 0x1303;
    public static final short COMMAND_4870 = (short) 0x1306;
    public static final short COMMAND_4871 = (short) 0x1307;

    private static final short COMMAND_0 = 0x0000;
    private static final short COMMAND_4101 = 0x1005;
    private static final short COMMAND_2 = 0x0002;
    private static final short COMMAND_1 = 0x0001;
    private static final short COMMAND_3 = 0x0003;

    private static final short COMMAND_4100 = 0x1004;
    private static final short COMMAND_4103 = 0x1007;
    private static final short COMMAND_4102 = 0x1006;
    private static final short COMMAND_4104 = 0x1008;
    private static final short COMMAND_4105 = 0x1009;
    private static final short COMMAND_4107 = 0x100B;
    private static final short COMMAND_4106 = 0x100A;
    private static final short COMMAND_4108 = 0x100C;
    private static final short COMMAND_4109 = 0x100D;

    private static final short COMMAND_4112 = 0x1010;
    private static final short COMMAND_4113 = 0x1011;
    private static final short COMMAND_4114 = 0x1012;

    private static final short COMMAND_4117 = 0x1015;
    private static final short COMMAND_4116 = 0x1014;

    private static final short COMMAND_4352 = 0x1100;
    private static final short COMMAND_4353 = 0x1101;

    private static final short COMMAND_4609 = 0x1201;
    private static final short COMMAND_4354 = 0x1102;

    private static final short COMMAND_4608 = 0x1200;
    private static final short COMMAND_4610 = 0x1202;
    private static final short COMMAND_4612 = 0x1204;
    private static final short COMMAND_4611 = 0x1203;
    private static final short COMMAND_4613 = 0x1205;
    private static final short COMMAND_4614 = 0x1206;
    private static final short COMMAND_4616 = 0x1208;
    private static final short COMMAND_4615 = 0x1207;

    private static final short COMMAND_4865 = 0x1301;
    private static final short COMMAND_4866 = 0x1302;
    private static final short COMMAND_4872 = 0x1308;
    private static final short COMMAND_4868 = 0x1304;
    private static final short COMMAND_4873 = 0x1309;
    private static final short COMMAND_4874 = 0x130A;
    private static final short COMMAND_4876 = 0x130C;
    private static final short COMMAND_4875 = 0x130B;
    private static final short COMMAND_4877 = 0x130D;
    private static final short COMMAND_4878 = 0x130E;
    private static final short COMMAND_4880 = 0x1310;
    private static final short COMMAND_4879 = 0x130F;
    private static final short SHORT_COMMAND_4881 = 0x1311;

    private static final short COMMAND_4869 = 0x1305;
    private static final short COMMAND_4115 = 0x1013;

    private static final short COMMAND_4110 = 0x100E;
    private static final short COMMAND_4111 = 0x100F;

    /**
     * Typed int because 131072004 is above the short maximum of 32767.
     */
    public static final int COMMAND_131072004 = 131072004;

    /**
     * Same value as SHORT_COMMAND_4881, but as an int for use where an int is expected.
     */
    public static final int COMMAND_4881 = 0x1311;

    /**
     * Resolves to "PacketCodec" and tags the log output below.
     */
    private static final String TAG = PacketCodec.class.getSimpleName();

    /**
     * Logs the value as at least four uppercase hex digits, so 4660 prints as 1234 and 65536 as
     * 10000, then returns null on every call; the ParcelableMessage return type never carries a
     * message here.
     */
    public static ParcelableMessage logModelId(int parseInt) {
        // Locale.US keeps the hex formatting independent of the device locale.
        Log.v(TAG, "Model ID: " + String.format(Locale.US, "%04X", parseInt));
        return null;

    }

    // 首字节最高两位为帧类型，1~3 有效
    public static boolean isValidFrameType(byte[] payload) {
        // Masking with 0xC0 before shifting discards the byte's sign extension, so 0xC0 yields 3
        // and 0x45 yields 1; an empty array throws ArrayIndexOutOfBoundsException and null throws
        // NullPointerException.
        int type = (payload[0] & 0xC0) >> 6;

        // Type 0, top bits 00, is rejected.
        return type == 0x01 || type == 0x02 || type == 0x03;
    }
}
