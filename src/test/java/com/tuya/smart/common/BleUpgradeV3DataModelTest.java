/*
 * Checks that BleUpgradeV3DataModel loads a firmware file in the background and reports through a
 * SafeHandler. It then works out the resume offset from the device's report, keeping that offset
 * only when the CRC-32 of that many leading bytes matches.
 */
package com.tuya.smart.common;

import android.os.Looper;

import com.tuya.sdk.ble.core.packet.bean.OTAFileRep;
import com.tuya.smart.android.common.utils.SafeHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J6 (v3): an interrupted upgrade resumes where the device's CRC-32 still matches. */
@RunWith(RobolectricTestRunner.class)
public class BleUpgradeV3DataModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resumesOnlyFromAMatchingPart() throws Exception {
        byte[] firmware = new byte[64];
        Arrays.fill(firmware, (byte) 7);
        File bin = folder.newFile("fw.bin");
        Files.write(bin.toPath(), firmware);
        List<Integer> messages = new ArrayList<>();
        // Keeps each message's what; the callback always returns true.
        SafeHandler handler = new SafeHandler(Looper.getMainLooper(), msg -> messages.add(msg.what) || true);
        BleUpgradeV3DataModel model = new BleUpgradeV3DataModel(handler, 0, "1.2.3", bin.getPath());
        model.loadFileAsync();
        // Loading posts its result later, so the main looper is run up to 100 times until a
        // message has arrived.
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            FakeBleDevice.idle();
        }
        // A readable file ends in message 302, and the missing file below ends in 303.
        assertEquals(Integer.valueOf(302), messages.get(0));

        OTAFileRep rep = new OTAFileRep();
        rep.alreadyLength = 20;
        rep.alreadyCRC32 = Crc32Calculator.calculate(Arrays.copyOf(firmware, 20));
        assertEquals(20, model.getFileAccessIndex(rep));
        rep.alreadyCRC32++;
        // A CRC that is one off sends the upgrade back to offset 0.
        assertEquals(0, model.getFileAccessIndex(rep));

        BleUpgradeV3DataModel missing = new BleUpgradeV3DataModel(handler, 0, "1.2.3", new File(folder.getRoot(), "none.bin").getPath());
        missing.loadFileAsync();
        for (int i = 0; i < 100 && messages.size() < 2; i++) {
            FakeBleDevice.idle();
        }
        assertEquals(Integer.valueOf(303), messages.get(1));
    }
}
