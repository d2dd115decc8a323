/*
 * Drives sig mesh work against the shared BluetoothClient from BluetoothClientManager, which lets
 * the test register devices, drop links and read the writes sent. BlueMeshSearcher filters adverts
 * pushed through TuyaBleScanner.deliver. SigMeshManager and SigMeshConnector connect to the proxy
 * node at PROXY_MAC, and SigMeshLocalGroup sends its group messages through that node. setUp fills
 * the shared holders (cloud device, mesh bean with its proxy node, security info) and registers
 * the proxy's GATT profile; the later tests read all of these. Callbacks run on the Robolectric
 * main looper, so tests advance it with idle or await before checking the events list.
 */
package com.tuya.smart.common;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.sdk.blelib.model.BleGattCharacter;
import com.tuya.sdk.blelib.model.BleGattProfile;
import com.tuya.sdk.blelib.model.BleGattService;
import com.tuya.sdk.blescan.ScanLeBean;
import com.tuya.sdk.blescan.TuyaBleScanner;
import com.tuya.sdk.sigmesh.bean.ProvisionedMeshNode;
import com.tuya.sdk.sigmesh.bean.TuyaSigMeshBean;
import com.tuya.smart.android.blemesh.bean.MeshClientStatusEnum;
import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;
import com.tuya.smart.android.blemesh.callback.ILocalQueryGroupDevCallback;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.SigMeshBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16, J17, J18: mesh devices searched, the proxy node connected, local group membership. */
@RunWith(RobolectricTestRunner.class)
public class SigMeshTest {
    /**
     * The mesh id that the bean, the store and the manager's results must all agree on.
     */
    private static final String MESH_ID = "mesh5c2e8a17";
    private static final String DEV_ID = "sm01b6d2f8a4c7";
    /**
     * The proxy node's MAC; setUp registers a GATT profile for it, which lets connections to it
     * succeed.
     */
    private static final String PROXY_MAC = "DC:23:4D:5C:00:05";
    /**
     * The base-form UUID with short id 0x1827; adverts carrying it are the ones the service-UUID
     * search keeps.
     */
    private static final UUID PROVISIONING = UUID.fromString("00001827-0000-1000-8000-00805f9b34fb");

    /**
     * Shared client instance; the connect status and the writes read from it reflect what the code
     * under test did.
     */
    private final BluetoothClient client = BluetoothClientManager.getInstance().getClient();
    /**
     * Per-test log of callback results, appended on the looper and checked in order.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The cloud device, mesh bean, security info and proxy profile set here are what the group,
     * manager and connector tests look up.
     */
    @Before
    public void setUp() {
        StandInCloud.reset();
        StandInCloud.get().loginOrRegisterWithUid("49", "anna", "pw");
        long home = StandInCloud.get().createHome("Home");
        StandInCloud.get().bind(StandInCloud.get().device(DEV_ID), home, null);
        TuyaSigMeshBean mesh = new TuyaSigMeshBean(MESH_ID, "0f1e2d3c4b5a69788796a5b4c3d2e1f0");
        mesh.setProvisionedMeshNode(new ProvisionedMeshNode(PROXY_MAC));
        SigMeshBeanHolder.getInstance().putBean(mesh);
        MeshSecurityHolder.getInstance().update("local-1", new byte[16], new MeshKeyInfo(), 8);
        client.addDevice(PROXY_MAC, meshProfile(), -60);
    }

    /**
     * One service holding the write and notify characteristics; discovery reports this service's
     * UUID in onServicesDiscovered.
     */
    private static BleGattProfile meshProfile() {
        return new BleGattProfile(Collections.singletonList(new BleGattService(GattUuids.writeServiceUuid,
                Arrays.asList(new BleGattCharacter(GattUuids.writeCharacteristicUuid), new BleGattCharacter(GattUuids.notifyCharacteristicUuid)))));
    }

    /**
     * Advances the main looper by 50 ms of looper time, running the callbacks and delays that fall
     * due by then.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the events hold count entries (or 5 s pass). */
    private void await(int count) throws InterruptedException {
        // A real-time deadline of 5 s; the final assert fails if fewer than count events arrived,
        // or if more had already arrived when the loop ended.
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (events.size() < count && System.nanoTime() < deadline) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(count, events.size());
    }

    private static byte[] advert(UUID service, String pid) {
        byte[] data = Arrays.copyOf(new byte[]{2, 0x01, 0x06, 3, 0x03, 0, 0, 19, 0x16, 0, 0,
                (byte) 0xDC, 0x23, 0x4D, 0x5C, 0x00, 0x07, 0x04, 0x01}, 31);
        // The top 32 bits of a base-form UUID hold its short id; for PROVISIONING that is
        // 0x00001827, so bytes 5 and 9 get 0x27 and bytes 6 and 10 get 0x18, low byte first.
        int short16 = (int) (service.getMostSignificantBits() >>> 32);
        data[5] = data[9] = (byte) short16;
        data[6] = data[10] = (byte) (short16 >> 8);
        // The product id must have at least 8 ASCII bytes or arraycopy throws; it fills offsets 19
        // to 26, and the rest of the 31 bytes stays zero.
        System.arraycopy(pid.getBytes(StandardCharsets.US_ASCII), 0, data, 19, 8);
        return data;
    }

    @Test
    public void searchFindsUnprovisionedDevicesByServiceUuidUntilStopped() {
        BlueMeshSearcher searcher = new BlueMeshSearcher(RuntimeEnvironment.getApplication());
        List<SearchDeviceBean> found = new ArrayList<>();
        // Filters by service UUID with no name; stop and cancel both append null, so the list
        // shows where the search ended.
        searcher.startSearch(null, new UUID[]{PROVISIONING}, 10_000, new SearchCallback() {
            @Override
            public void onDeviceFound(SearchDeviceBean device) {
                found.add(device);
            }

            @Override
            public void onSearchStopped() {
                found.add(null);
            }

            @Override
            public void onSearchCanceled() {
                found.add(null);
            }
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        TuyaBleScanner scanner = TuyaBleScanner.newInstance(RuntimeEnvironment.getApplication());
        scanner.deliver(new ScanLeBean(adapter.getRemoteDevice("DC:23:4D:5C:00:07"), -61, advert(PROVISIONING, "smbl8h2v")));
        // The same layout with another service UUID is dropped by the filter, so only one device
        // is found.
        scanner.deliver(new ScanLeBean(adapter.getRemoteDevice("DC:23:4D:5C:00:08"), -70, advert(GattUuids.writeServiceUuid, "other123")));
        assertEquals(1, found.size());
        assertEquals("DC:23:4D:5C:00:07", found.get(0).getMacAdress());
        // Category and product id are both taken from the bytes that advert() built.
        assertEquals("0104", found.get(0).getCategory());
        assertArrayEquals("smbl8h2v".getBytes(StandardCharsets.US_ASCII), found.get(0).getProductId());

        // Stopping reports once by appending one null, and adverts delivered after that are not
        // reported.
        searcher.stopSearch();
        scanner.deliver(new ScanLeBean(adapter.getRemoteDevice("DC:23:4D:5C:00:07"), -61, advert(PROVISIONING, "smbl8h2v")));
        assertEquals(Arrays.asList(found.get(0), null), found);

        // A new search ends the one running: only its own filter and callback see the adverts.
        List<String> byName = new ArrayList<>();
        searcher.startSearch(null, new UUID[]{PROVISIONING}, 10_000, found(byName));
        searcher.startSearch("home-mesh", null, 10_000, found(byName));
        scanner.deliver(new ScanLeBean(adapter.getRemoteDevice("DC:23:4D:5C:00:07"), -61, advert(PROVISIONING, "smbl8h2v")));
        scanner.deliver(named("DC:23:4D:5C:00:01", "home-mesh", 1));
        searcher.stopSearch();
        assertEquals(Collections.singletonList("DC:23:4D:5C:00:01 home-mesh 1"), byName);
    }

    /** An advert of a provisioned node: its mesh name and, in the manufacturer data, its address. */
    private static ScanLeBean named(String mac, String name, int address) {
        // Builds a length byte (name length plus one), the byte 0x09 and the name, then a six-byte
        // manufacturer block ending in the address low byte first; for "home-mesh" the block
        // starts at offset 11, and address 1 gives bytes 1, 0.
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        byte[] data = Arrays.copyOf(new byte[]{(byte) (text.length + 1), 0x09}, 31);
        System.arraycopy(text, 0, data, 2, text.length);
        byte[] manufacturer = {5, (byte) 0xFF, 0x02, 0x07, (byte) address, (byte) (address >> 8)};
        System.arraycopy(manufacturer, 0, data, 2 + text.length, manufacturer.length);
        return new ScanLeBean(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -60, data);
    }

    /**
     * Records each found node as "mac name address"; stop and cancel add nothing.
     */
    private SearchCallback found(List<String> macs) {
        return new SearchCallback() {
            @Override
            public void onDeviceFound(SearchDeviceBean device) {
                macs.add(device.getMacAdress() + " " + device.getMeshName() + " " + device.getMeshAddress());
            }

            @Override
            public void onSearchStopped() {
            }

            @Override
            public void onSearchCanceled() {
            }
        };
    }

    @Test
    public void searchFindsMeshNodesByNameByNameAndMacAndByAddress() {
        TuyaBleScanner scanner = TuyaBleScanner.newInstance(RuntimeEnvironment.getApplication());
        // Two nodes are in home-mesh with addresses 1 and 2, one is named out_of_mesh with address
        // 0, and one is in other-mesh and shares address 1.
        ScanLeBean[] adverts = {named("DC:23:4D:5C:00:01", "home-mesh", 1), named("DC:23:4D:5C:00:02", "home-mesh", 2),
                named("DC:23:4D:5C:00:03", "out_of_mesh", 0), named("DC:23:4D:5C:00:04", "other-mesh", 1)};
        List<String> byName = new ArrayList<>();
        List<String> byMac = new ArrayList<>();
        List<String> byAddress = new ArrayList<>();
        BlueMeshSearcher[] searchers = new BlueMeshSearcher[3];
        for (int i = 0; i < searchers.length; i++) {
            searchers[i] = new BlueMeshSearcher(RuntimeEnvironment.getApplication());
        }
        // Three searchers run at once on the same scanner, each with its own filter and callback.
        searchers[0].startSearch("home-mesh", null, 10_000, found(byName));
        searchers[1].startSearchByNameAndMac("home-mesh", 10_000, "DC:23:4D:5C:00:02", found(byMac));
        searchers[2].startSearchByMeshAddress("home-mesh", 1, 10_000, found(byAddress));
        for (ScanLeBean advert : adverts) {
            scanner.deliver(advert);
        }
        for (BlueMeshSearcher searcher : searchers) {
            searcher.stopSearch();
        }
        // The name search for home-mesh also reports the out_of_mesh node with address 0 but not
        // other-mesh; the MAC search keeps only node 2, and the address search keeps only
        // home-mesh's address 1, not the other-mesh node's.
        assertEquals(Arrays.asList("DC:23:4D:5C:00:01 home-mesh 1", "DC:23:4D:5C:00:02 home-mesh 2", "DC:23:4D:5C:00:03 out_of_mesh 0"), byName);
        assertEquals(Collections.singletonList("DC:23:4D:5C:00:02 home-mesh 2"), byMac);
        assertEquals(Collections.singletonList("DC:23:4D:5C:00:01 home-mesh 1"), byAddress);
    }

    @Test
    public void meshLinkConnectsThroughTheProxyNodeAndTakesCommandsWhileUp() {
        SigMeshManager manager = SigMeshManager.getInstance();
        SigMeshCommandResult result = new SigMeshCommandResult();
        SigMeshBean device = new SigMeshBean();
        // Only the MAC is set; once the link is up, sendCommand stores the bean under it.
        device.mac = "DC:23:4D:5C:00:07";

        // With no mesh chosen or connected, sendCommand fails with 13006.
        manager.sendCommand(device, result);
        assertEquals("13006", result.error);

        // setMeshInfo picks the mesh for the manager to connect to; connect() reports CONNECTING
        // until the looper runs the connection steps.
        SigMeshStoreHolder.getStore().setMeshInfo("local-1", MESH_ID);
        manager.connect();
        assertEquals(MeshClientStatusEnum.CONNECTING, manager.getStatus());
        // Five 50 ms steps let the proxy connection and discovery finish.
        for (int i = 0; i < 5; i++) {
            idle();
        }
        assertEquals(MeshClientStatusEnum.CONNECTED, manager.getStatus());
        assertEquals(BluetoothClient.STATUS_CONNECTED, client.getConnectStatus(PROXY_MAC));
        manager.sendCommand(device, result);
        // While the link is up, sendCommand answers with the mesh bean for MESH_ID and records the
        // device in the store by MAC.
        assertEquals(MESH_ID, result.mesh.getMeshId());
        assertEquals(device, SigMeshStoreHolder.getStore().getBeanByMac(device.mac));

        // release drops the proxy link and returns the status to DISCONNECTED before it returns.
        manager.release();
        assertEquals(BluetoothClient.STATUS_DISCONNECTED, client.getConnectStatus(PROXY_MAC));
        assertEquals(MeshClientStatusEnum.DISCONNECTED, manager.getStatus());
    }

    @Test
    public void connectorReportsMissingUnreachableAndDroppedNodes() {
        // Each callback appends a tag, so the list records the connector's calls in order.
        ConnectCallback callback = new ConnectCallback() {
            @Override
            public void onConnectSuccess(SearchDeviceBean device, String code) {
                events.add("success " + code);
            }

            @Override
            public void onConnectSuccess(SearchDeviceBean device, boolean reconnect) {
                events.add("reconnect " + reconnect);
            }

            @Override
            public void onServicesDiscovered(List<BleGattService> services) {
                events.add("services " + services.get(0).getUuid());
            }

            @Override
            public void onConnectError(SearchDeviceBean device, String code, String error) {
                events.add("error " + code);
            }
        };
        SigMeshConnector connector = new SigMeshConnector(callback);
        // A null device and a MAC with no registered GATT device each give error 20019.
        connector.setDevice(null);
        SearchDeviceBean away = new SearchDeviceBean();
        away.setMacAdress("DC:23:4D:5C:00:99");
        connector.setDevice(away);
        idle();
        SearchDeviceBean proxy = new SearchDeviceBean();
        proxy.setMacAdress(PROXY_MAC);
        // The proxy connects: its services are found, then success 20018, then reconnect false for
        // a first connection.
        connector.setDevice(proxy);
        idle();
        assertTrue(connector.isConnected());
        // Dropping the link gives error 210035; connect() then retries, and three seconds of
        // looper time let the retry end in reconnect true.
        client.dropLink(PROXY_MAC);
        idle();
        connector.connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idle();
        // onDestroy adds no event; the expected list ends at reconnect true.
        connector.onDestroy();
        idle();
        assertEquals(Arrays.asList("error 20019", "error 20019", "services " + GattUuids.writeServiceUuid,
                "success 20018", "reconnect false", "error 210035",
                "services " + GattUuids.writeServiceUuid, "success 20018", "reconnect true"), events);

        // A stop cancels a pending reconnect; a new device takes the status listener from the old one.
        events.clear();
        connector.setDevice(proxy);
        idle();
        connector.connect();
        connector.stopLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The link is still down three seconds after stopLogin.
        assertEquals(BluetoothClient.STATUS_DISCONNECTED, client.getConnectStatus(PROXY_MAC));
        connector.setDevice(proxy);
        idle();
        SearchDeviceBean other = new SearchDeviceBean();
        other.setMacAdress("DC:23:4D:5C:00:06");
        client.addDevice(other.getMacAdress(), meshProfile(), -60);
        // After the switch, dropping the old proxy's link adds no error, so the ninth and last
        // event is still reconnect false.
        connector.setDevice(other);
        idle();
        client.dropLink(PROXY_MAC);
        idle();
        assertEquals(9, events.size());
        assertEquals("reconnect false", events.get(8));
    }

    @Test
    public void groupMembershipIsSubscribedSegmentedConfirmedAndQueried() throws InterruptedException {
        SigMeshLocalGroup group = new SigMeshLocalGroup("c001", MESH_ID, "local-1");
        IResultCallback result = new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                events.add(code);
            }

            @Override
            public void onSuccess() {
                events.add("ok");
            }
        };
        // An unknown device id fails with 11002, and a device marked locally offline fails with
        // 13006.
        group.addDevice("nosuch", result);
        StandInCloud.get().device(DEV_ID).bean.isLocalOnline = false;
        group.addDevice(DEV_ID, result);
        // The device is set back online before the real add.
        StandInCloud.get().device(DEV_ID).bean.isLocalOnline = true;
        assertEquals(Arrays.asList("11002", "13006"), events);

        // Connects the proxy directly so the group writes have a link; the write count taken next
        // separates earlier writes from those of this add.
        client.connect(PROXY_MAC, null, (code, profile) -> { });
        int before = client.getWrites(PROXY_MAC).size();
        group.addDevice(DEV_ID, result);
        // Waits for the third event, which must be the add's success.
        await(3);
        assertEquals("ok", events.get(2));
        // Category type 01: six models, five with 2-byte ids in two segments, one with a 4-byte id in three.
        List<BluetoothClient.Write> writes = client.getWrites(PROXY_MAC);
        // Keeps only the writes made by this addDevice.
        writes = writes.subList(before, writes.size());
        assertEquals(13, writes.size());
        // Each segment fits in 8 bytes and goes to the write characteristic; the top two bits of
        // its first byte mark its place in a message.
        int[] flags = new int[writes.size()];
        for (int i = 0; i < writes.size(); i++) {
            assertTrue(writes.get(i).data.length <= 8);
            assertEquals(GattUuids.writeCharacteristicUuid, writes.get(i).character);
            flags[i] = writes.get(i).data[0] & 0xC0;
        }
        // In this pattern 0x40 opens a message, 0x80 continues it and 0xC0 closes it: five
        // two-segment messages give 0x40, 0xC0 five times, and the three-segment one gives 0x40,
        // 0x80, 0xC0, for 13 writes in all.
        assertArrayEquals(new int[]{0x40, 0xC0, 0x40, 0xC0, 0x40, 0xC0, 0x40, 0xC0, 0x40, 0xC0, 0x40, 0x80, 0xC0}, flags);
        assertEquals(0x1B, writes.get(0).data[7]);

        List<List<String>> members = new ArrayList<>();
        ILocalQueryGroupDevCallback query = new ILocalQueryGroupDevCallback() {
            @Override
            public void onSuccess(List<String> devIds) {
                members.add(devIds);
                events.add("query");
            }

            @Override
            public void onError(String code, String error) {
                events.add(code);
            }
        };
        // The local query reports [DEV_ID] after the add and an empty list after the remove, each
        // as one "query" event.
        group.queryDeviceInGroupByLocal(query);
        await(4);
        group.removeDevice(DEV_ID, result);
        await(5);
        group.queryDeviceInGroupByLocal(query);
        await(6);
        assertEquals(Arrays.asList(Collections.singletonList(DEV_ID), Collections.emptyList()), members);
        assertEquals(MESH_ID, SigMeshStoreManager.getInstance().getMeshId());

        // removeDevices with an offline device fails with 13006, the seventh event after 11002,
        // 13006, ok, query, ok and query.
        StandInCloud.get().device(DEV_ID).bean.isLocalOnline = false;
        group.removeDevices(Collections.singletonList(StandInCloud.get().device(DEV_ID).bean), result);
        assertEquals("13006", events.get(6));
    }

    /**
     * Holds the mesh bean from onSuccess, or only the code from onFailure; both stay null until
     * called.
     */
    private static final class SigMeshCommandResult implements SigMeshManager.SigMeshCallback {
        TuyaSigMeshBean mesh;
        String error;

        @Override
        public void onSuccess(TuyaSigMeshBean meshBean) {
            mesh = meshBean;
        }

        @Override
        public void onFailure(String code, String error) {
            this.error = code;
        }
    }
}
