/*
 * Exercises LAN gateways through HardwareService and HgwManager, whose links connect to a
 * ServerSocket on loopback whose port is passed in the hgw.port system property. It also covers AP
 * and EZ pairing start and stop through ServiceFactory, LAN device listeners fed by StandInCloud,
 * and Wi-Fi group creation, listing and saving through WifiGroupManager. The socket is opened in
 * the constructor and closed in tearDown along with the property, so each test instance gets its
 * own port. Gateway tests read what the service writes as an int type, an int length and the data
 * bytes, and reply in the same layout. The cloud tests reset the StandInCloud through homeWith and
 * run the main looper with FakeBleDevice.idle before asserting.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.hardware.bean.HgwBean;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.config.TuyaAPConfig;
import com.tuya.smart.config.TuyaEZConfig;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.GroupDeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J24, J25, J29: LAN gateways, AP and EZ pairing services, Wi-Fi groups. */
@RunWith(RobolectricTestRunner.class)
public class GatewaysAndGroupsTest {

    /** The gateways' side of their links, on this machine's loopback. */
    private final ServerSocket lan = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());

    /**
     * The port must be published before any service connects; JUnit builds a new instance, and so
     * a new socket, for each test.
     */
    public GatewaysAndGroupsTest() throws IOException {
        System.setProperty("hgw.port", String.valueOf(lan.getLocalPort()));
        // accept gives up after 5 s instead of blocking the test forever when no link arrives.
        lan.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws IOException {
        lan.close();
        System.clearProperty("hgw.port");
    }

    /**
     * Gateway on loopback at version 3.3; the tests treat active 2 as usable and active 0 as not
     * activated.
     */
    private static HgwBean gateway(String id, int active) {
        HgwBean bean = new HgwBean();
        bean.gwId = id;
        bean.ip = "127.0.0.1";
        bean.active = active;
        bean.version = "3.3";
        return bean;
    }

    /**
     * Polls every 20 ms, up to 250 times (about 5 s), and returns quietly on timeout, leaving the
     * next assertion to report the shortfall.
     */
    private static void waitFor(List<String> events, int size) throws InterruptedException {
        for (int i = 0; i < 250 && events.size() < size; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void lanGatewayAddedIsListedFoundAndServed() throws Exception {
        HardwareService service = ServiceLocator.getService(ServiceProvider.class).getHardwareService();
        // The hardware service is the very instance held by ProviderHolder.
        assertSame(ProviderHolder.getProvider(), service);
        List<String> events = new CopyOnWriteArrayList<>();
        service.addHgwConnectListener((gwId, connected) -> events.add("link " + gwId + " " + connected));
        service.addHgwListener(new HgwListener() {
            @Override
            public void onHgwAdded(HgwBean hgwBean) {
                events.add("added " + hgwBean.getGwId());
            }

            @Override
            public void onHgwRemoved(String gwId) {
                events.add("removed " + gwId);
            }
        });
        // Both gateways are listed, but only lan-gw-1 can carry data.
        service.addHgw(gateway("lan-gw-1", 2));
        service.addHgw(gateway("lan-gw-2", 0));
        assertEquals(2, service.getHgwList().size());
        assertEquals("3.3", service.getHgw("lan-gw-1").getVersion());
        // This send opens the link to lan-gw-1, which the server side accepts just below.
        service.sendData("lan-gw-1", 9, new byte[]{1, 2}, callback(events));
        try (Socket gateway = lan.accept()) {
            DataInputStream in = new DataInputStream(gateway.getInputStream());
            // The frame arrives as type 9, length 2, then the two data bytes.
            assertEquals(Arrays.asList(9, 2, 1, 2), Arrays.asList(in.readInt(), in.readInt(), (int) in.readByte(), (int) in.readByte()));
            // Four events by now: two added, link true, and sent.
            waitFor(events, 4);
            service.sendData("lan-gw-2", 1, new byte[]{1}, callback(events));
            // The inactive and unknown gateways fail at once with HGW_NOT_AVAILABLE, without
            // opening a link.
            service.sendData("nosuch", 1, new byte[]{1}, callback(events));
        }
        // The seventh event, link false, comes only after try-with-resources closes the gateway's
        // socket.
        waitFor(events, 7);
        service.removeHgw("lan-gw-1");
        assertNull(service.getHgw("lan-gw-1"));
        assertEquals("[added lan-gw-1, added lan-gw-2, link lan-gw-1 true, sent, HGW_NOT_AVAILABLE LAN gateway lan-gw-2 is not activated, "
                + "HGW_NOT_AVAILABLE no LAN gateway nosuch, link lan-gw-1 false, removed lan-gw-1]", events.toString());
        // destroy(null) drops every gateway from the list.
        service.destroy(null);
        assertTrue(service.getHgwList().isEmpty());
        // 1.1 and 3.3 are accepted and 1.0 is not.
        assertTrue(HgwVersionUtil.isSupportedVersion("1.1"));
        assertTrue(HgwVersionUtil.isSupportedVersion("3.3"));
        assertFalse(HgwVersionUtil.isSupportedVersion("1.0"));
    }

    @Test
    public void lanGatewayLinkCarriesRequestsAndReplies() throws Exception {
        HgwManager hgw = ServiceLocator.getService(ServiceProvider.class).getAccountService();
        List<String> events = new CopyOnWriteArrayList<>();
        hgw.registerStatusListener((gateway, online) -> events.add("status " + gateway.getGwId() + " " + online));
        hgw.registerDataListener((devId, type, online, data) -> events.add("data " + devId + " " + type + " " + Arrays.toString(data)));
        hgw.addHgw(gateway("lan-gw-3", 2));
        // connectHgw opens the link; waitFor then holds until the status listener reports it
        // online.
        hgw.connectHgw("lan-gw-3");
        try (Socket gateway = lan.accept()) {
            waitFor(events, 1);
            hgw.sendRequest(new RequestBuilder().setFrameType(7).setDeviceId("lan-gw-3").setVersion("3.3").setData("{}"), null);
            DataInputStream in = new DataInputStream(gateway.getInputStream());
            assertEquals(7, in.readInt());
            byte[] request = new byte[in.readInt()];
            in.readFully(request);
            assertEquals("3.3", new String(request, 0, 3, java.nio.charset.StandardCharsets.US_ASCII));
            // The request body starts with the version text "3.3", and bytes 9 and 10 hold 0 and
            // the frame type 7.
            assertEquals(Arrays.asList(0, 7), Arrays.asList((int) request[9], (int) request[10]));
            DataOutputStream out = new DataOutputStream(gateway.getOutputStream());
            // Reply of type 8 carrying one byte, 5, which the data listener reports as "data
            // lan-gw-3 8 [5]".
            out.writeInt(8);
            out.writeInt(1);
            out.write(5);
            waitFor(events, 2);
        }
        assertEquals("[status lan-gw-3 true, data lan-gw-3 8 [5]]", events.toString());
        hgw.removeHgw("lan-gw-3");
    }

    private static HgwDataCallback callback(List<String> events) {
        return new HgwDataCallback() {
            @Override
            public void onSuccess() {
                events.add("sent");
            }

            @Override
            public void onError(String code, String error) {
                events.add(code + " " + error);
            }
        };
    }

    /** A fresh stand-in cloud with a logged-in user whose one home holds these devices. */
    private static StandInCloud homeWith(String... devIds) {
        // Resetting first means each test starts with an empty cloud; devices are then bound by id
        // into the one new home.
        StandInCloud.reset();
        StandInCloud cloud = StandInCloud.get();
        cloud.loginOrRegisterWithUid("49", "anna", "pw");
        long home = cloud.createHome("Home");
        for (String devId : devIds) {
            cloud.bind(cloud.device(devId), home, null);
        }
        return cloud;
    }

    @Test
    public void lanDeviceListenersHearTheirDevicesWhileStarted() {
        StandInCloud cloud = homeWith("wf01a7c3e9b2d4", "sb01d2f8c4a6e3");
        HardwareService service = ProviderHolder.getProvider();
        // Listeners hear events only between start(null) and stop(null); after stop, the offline
        // change at 634 reaches no one.
        service.start(null);
        List<String> heard = new ArrayList<>();
        service.addDeviceStateListener((devId, online) -> heard.add(devId + " " + online));
        service.addDeviceCacheListener(devId -> heard.add("cache " + devId));
        cloud.setOnline("wf01a7c3e9b2d4", false);
        FakeBleDevice.idle();
        cloud.setOnline("wf01a7c3e9b2d4", true);
        FakeBleDevice.idle();
        // Each online change yields a cache event first and then the state event.
        assertEquals("[cache wf01a7c3e9b2d4, wf01a7c3e9b2d4 false, cache wf01a7c3e9b2d4, wf01a7c3e9b2d4 true]", heard.toString());

        heard.clear();
        service.stop(null);
        cloud.setOnline("wf01a7c3e9b2d4", false);
        FakeBleDevice.idle();
        assertEquals("[]", heard.toString());
    }

    @Test
    public void apAndEzPairingStartAndStop() {
        ServiceFactory services = new ServiceFactory();
        // Three-argument install starts AP pairing with the token; a one-argument install with
        // another token leaves it running, with the same token it stops it, and cancel also stops
        // it.
        services.getDeviceService().install("home", "pw", "tok123");
        assertTrue(TuyaAPConfig.getInstance().isConfiguring());
        assertEquals("tok123", TuyaAPConfig.getInstance().getToken());
        services.getDeviceService().install("other");
        assertTrue(TuyaAPConfig.getInstance().isConfiguring());
        services.getDeviceService().install("tok123");
        assertFalse(TuyaAPConfig.getInstance().isConfiguring());
        services.getDeviceService().install("home", "pw", "tok456");
        services.getDeviceService().cancel();
        assertFalse(TuyaAPConfig.getInstance().isConfiguring());

        // onError with ssid, password and token starts EZ pairing, and onSuccess stops it.
        services.getFamilyService().onError("home", "pw", "tok789");
        assertTrue(TuyaEZConfig.getInstance().isConfiguring());
        assertEquals("home", TuyaEZConfig.getInstance().getSsid());
        services.getFamilyService().onSuccess();
        assertFalse(TuyaEZConfig.getInstance().isConfiguring());
    }

    /**
     * Success results and error codes go into one list, so the order of callbacks can be checked.
     */
    private static <T> ITuyaResultCallback<T> into(List<Object> results) {
        return new ITuyaResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(result);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                results.add(errorCode);
            }
        };
    }

    @Test
    public void wifiGroupIsCreatedAndListsItsDevices() {
        StandInCloud cloud = homeWith("sb01d2f8c4a6e3", "sb02e9a1b7c5d8", "wf01a7c3e9b2d4");
        long home = cloud.homeIds().get(0);
        WifiGroupManager groups = new WifiGroupManager();
        List<Object> results = new ArrayList<>();
        groups.createWifiGroup(home, "Hall", Arrays.asList("sb01d2f8c4a6e3"), into(results));
        // The first group gets id 5001; the second, which mixes devices of different products,
        // fails with GROUP_PRODUCT_MISMATCH.
        groups.createWifiGroup(home, "Mixed", Arrays.asList("sb01d2f8c4a6e3", "wf01a7c3e9b2d4"), into(results));
        // Group results are delivered only once the main looper runs.
        FakeBleDevice.idle();
        assertEquals(Arrays.asList(5001L, "GROUP_PRODUCT_MISMATCH"), results);

        results.clear();
        groups.queryWifiGroupDeviceList(home, "sb01d2f8c4a6e3", 5001, into(results));
        FakeBleDevice.idle();
        List<GroupDeviceBean> members = (List<GroupDeviceBean>) results.get(0);
        assertEquals(1, members.size());
        assertTrue(members.get(0).isChecked());
        assertEquals("Zigbee Switch", members.get(0).getDeviceBean().getName());

        results.clear();
        // Saving into group 5001 reports true; group 42 was never created, so that save fails with
        // GROUP_NOT_EXIST.
        groups.saveDevicesToWifiGroup(home, Arrays.asList("wf01a7c3e9b2d4"), 5001, into(results));
        groups.saveDevicesToWifiGroup(home, Arrays.asList("wf01a7c3e9b2d4"), 42, into(results));
        FakeBleDevice.idle();
        assertEquals(Arrays.asList(true, "GROUP_NOT_EXIST"), results);
    }
}
