/*
 * Connects the Flutter side to the home SDK by opening eight named method channels on the engine's
 * Dart messenger and giving each its own handler. Every handler except the main one gets its own
 * channel, so it can later push asynchronous SDK results back to Dart with invokeMethod. The main
 * channel is served by a fresh TuyaPlugin instance and answers only getPlatformVersion. Both the
 * v2 attach path and the v1 registerWith path build the same channel set, and detaching tears
 * nothing down.
 */
package com.tuya.smart.tuya_plugin;

import android.os.Build;

import com.tuya.smart.tuya_plugin.handler.TuyaActivatorHandler;
import com.tuya.smart.tuya_plugin.handler.TuyaDeviceHandler;
import com.tuya.smart.tuya_plugin.handler.TuyaGatewayHandler;
import com.tuya.smart.tuya_plugin.handler.TuyaHomeHandler;
import com.tuya.smart.tuya_plugin.handler.TuyaMessageHandler;
import com.tuya.smart.tuya_plugin.handler.TuyaPushHandler;
import com.tuya.smart.tuya_plugin.handler.TuyaUserHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class TuyaPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The main channel's handler is a new TuyaPlugin instance, not this one. That instance
        // only ever runs onMethodCall, and nothing links it to this binding.
        final MethodChannel channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "tuya_plugin");
        channel.setMethodCallHandler(new TuyaPlugin());

        final MethodChannel userChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "tuya_user_plugin");
        // The handler is given the same channel it listens on, so SDK callbacks that arrive later
        // can call back into Dart on that channel.
        userChannel.setMethodCallHandler(new TuyaUserHandler(userChannel));

        final MethodChannel homeChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "tuya_home_plugin");
        homeChannel.setMethodCallHandler(new TuyaHomeHandler(homeChannel));

        final MethodChannel activatorChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "tuya_activator_plugin");
        // Only the activator handler receives a Context, here the application context from the
        // binding. It passes it on to its activator builders.
        activatorChannel.setMethodCallHandler(new TuyaActivatorHandler(flutterPluginBinding.getApplicationContext(), activatorChannel));

        final MethodChannel deviceChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "tuya_device_plugin");
        deviceChannel.setMethodCallHandler(new TuyaDeviceHandler(deviceChannel));

        final MethodChannel gatewayChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "tuya_gateway_plugin");
        gatewayChannel.setMethodCallHandler(new TuyaGatewayHandler(gatewayChannel));

        final MethodChannel messageChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "tuya_message_plugin");
        messageChannel.setMethodCallHandler(new TuyaMessageHandler(messageChannel));

        final MethodChannel pushChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "tuya_push_plugin");
        pushChannel.setMethodCallHandler(new TuyaPushHandler(pushChannel));
    }

    /**
     * No channel handler is cleared here, so the handlers set in onAttachedToEngine stay
     * registered on their channels.
     */
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    }

    // Registration for projects using the v1 Android embedding; mirrors onAttachedToEngine.
    public static void registerWith(PluginRegistry.Registrar registrar) {

        final MethodChannel channel = new MethodChannel(registrar.messenger(), "tuya_plugin");
        channel.setMethodCallHandler(new TuyaPlugin());

        final MethodChannel userChannel = new MethodChannel(registrar.messenger(), "tuya_user_plugin");
        userChannel.setMethodCallHandler(new TuyaUserHandler(userChannel));

        final MethodChannel homeChannel = new MethodChannel(registrar.messenger(), "tuya_home_plugin");
        homeChannel.setMethodCallHandler(new TuyaHomeHandler(homeChannel));

        final MethodChannel activatorChannel = new MethodChannel(registrar.messenger(), "tuya_activator_plugin");
        // The v1 path has no application context of its own, so it takes it from the registrar's
        // context.
        activatorChannel.setMethodCallHandler(new TuyaActivatorHandler(registrar.context().getApplicationContext(), activatorChannel));

        final MethodChannel deviceChannel = new MethodChannel(registrar.messenger(), "tuya_device_plugin");
        deviceChannel.setMethodCallHandler(new TuyaDeviceHandler(deviceChannel));

        final MethodChannel gatewayChannel = new MethodChannel(registrar.messenger(), "tuya_gateway_plugin");
        gatewayChannel.setMethodCallHandler(new TuyaGatewayHandler(gatewayChannel));

        final MethodChannel messageChannel = new MethodChannel(registrar.messenger(), "tuya_message_plugin");
        messageChannel.setMethodCallHandler(new TuyaMessageHandler(messageChannel));

        final MethodChannel pushChannel = new MethodChannel(registrar.messenger(), "tuya_push_plugin");
        pushChannel.setMethodCallHandler(new TuyaPushHandler(pushChannel));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Replies with "Android " followed by the device's OS release string.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else {
            // Any other method name on the main channel reaches Dart as a missing-implementation
            // error, which Flutter raises as MissingPluginException.
            result.notImplemented();
        }
    }
}
