/*
 * Checks the LAN path. DpCommandBuilder packs a version key, a sequence number and a type ahead of
 * a payload encrypted with the device's local key. RawDataBuilder passes bytes through unchanged,
 * and LocalRespParseBuilder turns a device reply into dps after a value check. Each build() result
 * is subscribed with a callback, and the test reads that callback straight after subscribe
 * returns, so the assertions rely on the callbacks having run by then. StandInCloud holds the
 * bound device whose localKey is used both by the builder and by the test's own decryption.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.hardwareprotocol.bean.HDpResponse;
import com.tuya.sdk.hardwareprotocol.bean.HRequest;
import com.tuya.smart.android.network.StandInCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J23: LAN requests built and encrypted, LAN responses parsed. */
@RunWith(RobolectricTestRunner.class)
public class LanRequestTest {
    /**
     * Id of the device bound in setUp; the builders look its key up through the cloud, not through
     * these fields.
     */
    private String devId;
    /**
     * Copy of the key taken in setUp, so the decrypt step keeps the working key after the test
     * swaps the cloud's key to "short".
     */
    private String localKey;

    /**
     * Resets the shared cloud so each test binds a fresh device: the next unpaired wifi device
     * goes into a new home, and its localKey is read back to serve as the AES key.
     */
    @Before
    public void setUp() {
        StandInCloud.reset();
        StandInCloud cloud = StandInCloud.get();
        cloud.loginOrRegisterWithUid("49", "anna", "pw");
        devId = cloud.bind(cloud.nextUnpaired("wifi"), cloud.createHome("Home"), null).devId;
        localKey = cloud.deviceBean(devId).localKey;
    }

    /**
     * Keeps the last success value, or the code and message joined by a space; both stay null
     * until a callback fires.
     */
    private static final class Result<T> implements RequestCallback<T> {
        T value;
        String error;

        @Override
        public void onSuccess(T object) {
            value = object;
        }

        @Override
        public void onError(String code, String error) {
            this.error = code + " " + error;
        }
    }

    @Test
    public void dpCommandIsEncryptedWithTheLocalKeyAndPrefixed() throws Exception {
        Result<HRequest> result = new Result<>();
        new DpCommandBuilder().setType(7).setTopic(devId).setKey("3.3")
                .setPayload(Collections.singletonMap("dps", Collections.singletonMap("1", true))).build().subscribe(result);
        HRequest request = result.value;
        assertEquals(devId, request.getDevId());
        assertEquals(7, request.getType());
        // The asserts pin down the frame layout: bytes 0–2 hold the ASCII key "3.3", 3–6 are zero,
        // 7–8 hold a big-endian sequence number, 9–10 hold the type, and the ciphertext starts at
        // offset 11.
        byte[] data = request.getData();
        assertArrayEquals("3.3".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(data, 3));
        assertArrayEquals(new byte[]{0, 0, 0, 0}, Arrays.copyOfRange(data, 3, 7));
        assertArrayEquals(new byte[]{0, 7}, Arrays.copyOfRange(data, 9, 11));
        // Decrypting with AES/ECB/PKCS5 and the local key's ASCII bytes must give back the payload
        // map as compact JSON.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(localKey.getBytes(StandardCharsets.US_ASCII), "AES"));
        String json = new String(cipher.doFinal(Arrays.copyOfRange(data, 11, data.length)), StandardCharsets.UTF_8);
        assertEquals("{\"dps\":{\"1\":true}}", json);

        Result<HRequest> second = new Result<>();
        // A null payload still yields a frame; only its sequence number is checked.
        new DpCommandBuilder().setType(7).setTopic(devId).setKey("3.3").setPayload(null).build().subscribe(second);
        // Bytes 7 and 8 are read big-endian, so 0x00,0x2A gives 42; each build takes the next
        // number, so the second frame is one higher.
        int seq1 = (data[7] & 0xFF) << 8 | (data[8] & 0xFF);
        int seq2 = (second.value.getData()[7] & 0xFF) << 8 | (second.value.getData()[8] & 0xFF);
        assertEquals(seq1 + 1, seq2);

        Result<HRequest> unknown = new Result<>();
        // For a device id the cloud does not know, the frame stops at the 11-byte header.
        new DpCommandBuilder().setType(7).setTopic("nosuch").setKey("3.3").setPayload("{}").build().subscribe(unknown);
        assertEquals(11, unknown.value.getData().length);

        // Five ASCII bytes is not an AES key length (16, 24 or 32), so encryption fails and
        // onError gets ENCRYPT_FAIL instead of a request.
        StandInCloud.get().deviceBean(devId).localKey = "short";
        Result<HRequest> refused = new Result<>();
        new DpCommandBuilder().setType(7).setTopic(devId).setKey("3.3").setPayload("{}").build().subscribe(refused);
        assertEquals(null, refused.value);
        assertEquals("ENCRYPT_FAIL the local key can't encrypt the command", refused.error);
    }

    @Test
    public void rawRequestCarriesItsData() {
        Result<HRequest> result = new Result<>();
        // A raw request keeps the given type, device id and bytes as they are, with no header or
        // encryption.
        new RawDataBuilder().setType(9).setDevId(devId).setData(new byte[]{1, 2, 3}).build().subscribe(result);
        assertEquals(devId, result.value.getDevId());
        assertEquals(9, result.value.getType());
        assertArrayEquals(new byte[]{1, 2, 3}, result.value.getData());
    }

    @Test
    public void responseIsParsedAndCheckedIntoDps() {
        // Both overloads accept values up to 100, so 60 passes and 600 is refused.
        DpValueChecker upTo100 = new DpValueChecker() {
            @Override
            public boolean checkValue(String dp, int value) {
                return value <= 100;
            }

            @Override
            public boolean checkValue(String dpCode, int intValue, int devId) {
                return intValue <= 100;
            }
        };
        // Slot 0 gets the parsed response and slot 1 the last error code; an array lets the
        // anonymous callback write to a final local.
        final Object[] got = new Object[2];
        DpCallback callback = new DpCallback() {
            @Override
            public void onResponse(HDpResponse response) {
                got[0] = response;
            }

            @Override
            public void onError(String code, String error) {
                got[1] = code;
            }
        };
        new LocalRespParseBuilder().setDevId(devId).setCid("0001").setChecker(upTo100)
                .setData("{\"dps\":{\"1\":true,\"9\":60},\"t\":1700000000}".getBytes(StandardCharsets.UTF_8)).build().subscribe(callback);
        HDpResponse response = (HDpResponse) got[0];
        assertEquals(devId, response.getDevId());
        assertEquals("0001", response.getCid());
        // The "t" field is dropped; getDps holds only the entries of the dps object.
        assertEquals(JSON.parseObject("{\"1\":true,\"9\":60}"), JSON.toJSON(response.getDps()));

        // A dp value of 600 fails the checker, so no response is delivered and onError gets 11002;
        // no cid is set here.
        got[0] = null;
        new LocalRespParseBuilder().setDevId(devId).setChecker(upTo100)
                .setData("{\"dps\":{\"9\":600}}".getBytes(StandardCharsets.UTF_8)).build().subscribe(callback);
        assertNull(got[0]);
        assertEquals("11002", got[1]);
        // Empty data is rejected with 11001, with no checker set.
        new LocalRespParseBuilder().setDevId(devId).setData(new byte[0]).build().subscribe(callback);
        assertEquals("11001", got[1]);
    }
}
