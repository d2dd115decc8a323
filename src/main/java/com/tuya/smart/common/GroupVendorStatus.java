/*
 * Decodes a group vendor-model status message. After the base class parse, it reads an unsigned
 * status byte, a flags byte and a two-byte big-endian value. The two-byte value is kept as a hex
 * string and returned by getHexValue.
 */
package com.tuya.smart.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.tuya.sdk.sigmesh.bean.AccessMessage;

public class GroupVendorStatus extends VendorModelBase implements Parcelable {

    private static final String logTag = "TuyaVendorModelStatus";

    private int status;
    private int flags;
    private String hexValue;
    private static final int modelId = 0x00CD;

    public GroupVendorStatus(AccessMessage message, int modelId) {
        super(message, modelId);
    }

    @Override
    public void parse() {
        try {
            super.parse();
            // Masking with 0xFF reads the byte as unsigned (0 to 255), while flags on the next
            // line keeps the signed byte value.
            status = data[0] & 0x0FF;
            flags = data[1];

            int b0 = data[2];
            int b1 = data[3];
            // High byte first: data[2]=0x01 and data[3]=0xF4 give 0x0100 + 0xF4 = 0x01F4.
            int colorTemp = b0 << 8;
            colorTemp += (b1 & 0x0FF);
            // A negative high byte sign-extends after the shift. This mask keeps the low 16 bits,
            // so 0xFF and 0x10 give 0xFF10.
            colorTemp &= 0x0FFFF;
            // "%02x" pads only to two digits, so 0x01F4 becomes "1f4" and 0x0005 becomes "05".
            hexValue = String.format("%02x", colorTemp);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(logTag, "parse group vendor data exception !!");
        }

    }

    @Override
    public int getModelId() {
        // Returns the fixed class constant 0x00CD, not the modelId passed to the constructor.
        return modelId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(value);
    }

    public String getHexValue() {
        return hexValue;
    }
}
