// Stand-in for the Flutter host: the messenger between Dart and the platform. Calls and replies
// pass as Java objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /**
     * Flutter registers byte message handlers, not MethodCallHandlers.
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the platform to Dart on the channel. */
    void send(String channel, MethodCall call);
}
