package com.tuya.smart.common;

import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services of the SDK by their interface; a service not registered is null. The SDK's own
 * services are registered when it loads.
 */
public class ServiceLocator {
    /**
     * There is one service per interface, and registering again replaces the earlier one.
     */
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        // This runs when the class is first used, so the SDK's own services exist before any
        // lookup.
        register(DeviceConnector.class, new BleManagerAdapter());
        // The provider asks TuyaHomeSdk for the user instance each time it is called, not at
        // registration.
        register(UserProvider.class, TuyaHomeSdk::getUserInstance);
        register(MqttServiceApi.class, new SmartConfigProvider().getHomeData());
        register(TemporaryCommandApi.class, new TemporaryCommandImpl());
        register(ServiceProvider.class, new ServiceFactory());
    }

    public static <T> void register(Class<T> type, T service) {
        // ConcurrentHashMap refuses null, so a null service throws NullPointerException. That
        // includes the registrations in the static block.
        SERVICES.put(type, service);
    }

    public static <T> T getService(Class<T> type) {
        // register ties each type to its service, so the cast cannot fail. An unregistered type
        // gives null.
        return type.cast(SERVICES.get(type));
    }
}
