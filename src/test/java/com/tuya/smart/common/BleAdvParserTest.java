/*
 * Checks BleAdvParser against hand-built advertising records. Each record is a run of
 * length-type-value elements put together with record and element, and parseBleScanDev returns
 * either a BLEScanDevBean or null. The cases cover manufacturer data that carries the MAC in the
 * clear, a UUID sealed with AES under a key taken from the product id, a plain UUID, and layouts
 * that are unknown, too short or missing the service UUID element. The TLV lookups and the six-bit
 * text codec are checked directly.
 */
package com.tuya.smart.common;

import com.tuya.sdk.ble.core.bean.BLEScanDevBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J10: BLE adverts parsed into scan beans. */
@RunWith(RobolectricTestRunner.class)
public class BleAdvParserTest {
    /**
     * Each element is [length][type][value], where length counts the type byte plus the value.
     * This is a type-1 element with one value byte, and SERVICE_UUID is a type-2 element holding
     * two bytes.
     */
    private static final byte[] FLAGS = {2, 1, 6};
    private static final byte[] SERVICE_UUID = {3, 2, 0x01, (byte) 0xA2};

    /**
     * Joins the parts in order, starting from an empty array, so calling it with no parts gives an
     * empty record.
     */
    private static byte[] record(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            all = FrameByteUtils.concat(all, part);
        }
        return all;
    }

    /**
     * The length byte is value.length + 1 so that it covers the type byte: element(0xFF, {1, 2})
     * gives {3, 0xFF, 1, 2}.
     */
    private static byte[] element(int type, byte[] value) {
        return record(new byte[]{(byte) (value.length + 1), (byte) type}, value);
    }

    @Test
    public void serviceDataAdvertIsParsed() {
        // The six bytes after the two-byte lead equal the MAC passed to the parser, and devUuId
        // comes back as their lowercase hex. The product id follows the single byte 1.
        byte[] mfg = record(new byte[]{0x04, 0x59}, new byte[]{(byte) 0xDC, 0x23, 0x4D, 0x11, 0x22, 0x33}, new byte[]{1},
                "pid5xk2ab".getBytes(StandardCharsets.US_ASCII));
        BLEScanDevBean bean = BleAdvParser.parseBleScanDev("TY", "DC:23:4D:11:22:33", -60, record(FLAGS, element(0xFF, mfg)));
        assertEquals("pid5xk2ab", bean.productId);
        assertEquals("dc234d112233", bean.devUuId);
        assertFalse(bean.isBind);
        assertEquals(200, bean.category);
        assertEquals(BleCategory.CATEGORY_SINGLE_RESET, bean.deviceType);
        assertEquals(-60, bean.rssi);
    }

    @Test
    public void encryptedAdvertIsDecryptedWithTheMacKey() {
        byte[] productId = "k3p9q2zx".getBytes(StandardCharsets.US_ASCII);
        // The parser has to derive the same key: the MD5 of the advertised product id, used as
        // both AES key and IV over the 16-byte UUID.
        byte[] key = CryptoUtils.md5Digest(productId);
        byte[] uuid = "tuya1f2e3d4c5b6a".getBytes(StandardCharsets.US_ASCII);
        byte[] mfg = record(new byte[]{0x59, 0x02, (byte) 0x80, 2}, productId, AesCipher.encryptAes(key, key, uuid));
        BLEScanDevBean bean = BleAdvParser.parseBleScanDev("TY", "AA", -70, record(FLAGS, SERVICE_UUID, element(0xFF, mfg)));
        assertTrue(bean.isBind);
        assertEquals(2, bean.version);
        assertEquals("k3p9q2zx", bean.productId);
        assertEquals("tuya1f2e3d4c5b6a", bean.devUuId);
        assertEquals(BleCategory.CATEGORY_WIFI, bean.deviceType);

        byte[] wrongKey = CryptoUtils.md5Digest("other".getBytes(StandardCharsets.US_ASCII));
        // Ciphertext made under another key still forms a valid record, but it opens to other
        // bytes under the product-id key, so the parser returns null.
        byte[] garbled = record(new byte[]{0x59, 0x02, (byte) 0x80, 2}, productId, AesCipher.encryptAes(wrongKey, wrongKey, new byte[16]));
        assertNull(BleAdvParser.parseBleScanDev("TY", "AA", -70, record(FLAGS, SERVICE_UUID, element(0xFF, garbled))));
        // The same valid manufacturer data is refused when the SERVICE_UUID element is left out,
        // so this layout needs that element.
        assertNull(BleAdvParser.parseBleScanDev("TY", "AA", -70, record(FLAGS, element(0xFF, mfg))));
    }

    @Test
    public void plainAdvertAndUnknownLayouts() {
        // The product id and the UUID follow a two-byte lead in the clear. The result is bound and
        // of CATEGORY_SINGLE.
        byte[] mfg = record(new byte[]{(byte) 0x82, 0x59}, "k3p9q2zx".getBytes(StandardCharsets.US_ASCII),
                "tuya1f2e3d4c5b6a".getBytes(StandardCharsets.US_ASCII));
        BLEScanDevBean bean = BleAdvParser.parseBleScanDev("TY", "AA", -50, record(FLAGS, SERVICE_UUID, element(0xFF, mfg)));
        assertTrue(bean.isBind);
        assertEquals("tuya1f2e3d4c5b6a", bean.devUuId);
        assertEquals(BleCategory.CATEGORY_SINGLE, bean.deviceType);

        // Manufacturer data of no known layout gives null, and so does a record with no 0xFF
        // element at all.
        assertNull(BleAdvParser.parseBleScanDev("TY", "AA", -50, record(FLAGS, element(0xFF, new byte[]{0x11, 0x22, 0x33}))));
        assertNull(BleAdvParser.parseBleScanDev("TY", "AA", -50, FLAGS));
        // The scan skips the flags element {2, 1, 6} by its length and returns the value of the
        // first 0xFF element, {1, 2}.
        assertArrayEquals(new byte[]{1, 2}, BleAdvParser.findFirstTlvValue(0xFF, new byte[]{2, 1, 6, 3, (byte) 0xFF, 1, 2}));
    }

    @Test
    public void shortAdvertGivesNothingAndUnpaddedDataIsRead() {
        // Eight bytes of manufacturer data give null even when the service UUID element is
        // present.
        byte[] shortMfg = {(byte) 0xD0, 0x07, (byte) 0x80, 3, 0, 0, 1, 0};
        assertNull(BleAdvParser.parseBleScanDev("TY", "AA", -50, record(FLAGS, SERVICE_UUID, element(0xFF, shortMfg))));
        assertArrayEquals(new byte[]{1, 2}, BleAdvParser.extractTlvPayloads(0xFF, new byte[]{2, 1, 6, 3, (byte) 0xFF, 1, 2}));
        // {1, 2} is an element of length 1, meaning a type byte with no value, placed before the
        // manufacturer data. The result is still null.
        assertNull(BleAdvParser.parseBleScanDev("TY", "AA", -50, record(FLAGS, new byte[]{1, 2}, element(0xFF, shortMfg))));
    }

    @Test
    public void sixBitTextRoundTrips() {
        // Twenty characters at six bits each make 120 bits, which is exactly 15 bytes.
        byte[] packed = SixBitCodec.sixBitStringToBytes("a1B2c3D4e5F6g7H8i9J0");
        assertEquals(15, packed.length);
        // A 0xFF byte appended after the packed data leaves the decoded text unchanged.
        assertEquals("a1B2c3D4e5F6g7H8i9J0", SixBitCodec.bytesToSixBitString(FrameByteUtils.concat(packed, new byte[]{(byte) 0xFF})));
    }
}
