package com.tuya.smart.common;

import com.tuya.smart.android.hardware.bean.HgwBean;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.config.TuyaAPConfig;
import com.tuya.smart.config.TuyaEZConfig;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.GroupDeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J24, J25, J29: LAN gateways, AP and EZ pairing services, Wi-Fi groups. */
@RunWith(RobolectricTestRunner.class)
public class GatewaysAndGroupsTest {

    private static HgwBean gateway(String id, int active) {
        HgwBean bean = new HgwBean();
        bean.gwId = id;
        bean.active = active;
        bean.version = "3.3";
        return bean;
    }

    @Test
    public void lanGatewayAddedIsListedFoundAndServed() {
        HardwareService service = ServiceLocator.getService(ServiceProvider.class).getHardwareService();
        assertSame(ProviderHolder.getProvider(), service);
        List<String> events = new ArrayList<>();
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
        service.addHgw(gateway("lan-gw-1", 2));
        service.addHgw(gateway("lan-gw-2", 0));
        assertEquals(2, service.getHgwList().size());
        assertEquals("3.3", service.getHgw("lan-gw-1").getVersion());
        service.sendData("lan-gw-1", 1, new byte[]{1}, callback(events));
        service.sendData("lan-gw-2", 1, new byte[]{1}, callback(events));
        service.sendData("nosuch", 1, new byte[]{1}, callback(events));
        service.removeHgw("lan-gw-1");
        assertNull(service.getHgw("lan-gw-1"));
        assertEquals("[added lan-gw-1, added lan-gw-2, sent, HGW_NOT_AVAILABLE LAN gateway lan-gw-2 is not activated, "
                + "HGW_NOT_AVAILABLE no LAN gateway nosuch, removed lan-gw-1]", events.toString());
        service.destroy(null);
        assertTrue(service.getHgwList().isEmpty());
        assertTrue(HgwVersionUtil.isSupportedVersion("1.1"));
        assertTrue(HgwVersionUtil.isSupportedVersion("3.3"));
        assertFalse(HgwVersionUtil.isSupportedVersion("1.0"));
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

    @Test
    public void apAndEzPairingStartAndStop() {
        ServiceFactory services = new ServiceFactory();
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

        services.getFamilyService().onError("home", "pw", "tok789");
        assertTrue(TuyaEZConfig.getInstance().isConfiguring());
        assertEquals("home", TuyaEZConfig.getInstance().getSsid());
        services.getFamilyService().onSuccess();
        assertFalse(TuyaEZConfig.getInstance().isConfiguring());
    }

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
        StandInCloud.reset();
        StandInCloud cloud = StandInCloud.get();
        cloud.loginOrRegisterWithUid("49", "anna", "pw");
        long home = cloud.createHome("Home");
        cloud.bind(cloud.device("sb01d2f8c4a6e3"), home, null);
        cloud.bind(cloud.device("sb02e9a1b7c5d8"), home, null);
        cloud.bind(cloud.device("wf01a7c3e9b2d4"), home, null);
        WifiGroupManager groups = new WifiGroupManager();
        List<Object> results = new ArrayList<>();
        groups.createWifiGroup(home, "Hall", Arrays.asList("sb01d2f8c4a6e3"), into(results));
        groups.createWifiGroup(home, "Mixed", Arrays.asList("sb01d2f8c4a6e3", "wf01a7c3e9b2d4"), into(results));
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
        groups.saveDevicesToWifiGroup(home, Arrays.asList("wf01a7c3e9b2d4"), 5001, into(results));
        groups.saveDevicesToWifiGroup(home, Arrays.asList("wf01a7c3e9b2d4"), 42, into(results));
        FakeBleDevice.idle();
        assertEquals(Arrays.asList(true, "GROUP_NOT_EXIST"), results);
    }
}
