// Stand-in for the Flutter host: the engine's messenger. Dart is played by a listener that
// receives what the platform sends and calls dispatch for what Dart sends.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    public interface DartListener {
        void onMethodCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartListener dartListener;

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        if (dartListener != null) {
            dartListener.onMethodCall(channel, call);
        }
    }

    public void setDartListener(DartListener dartListener) {
        this.dartListener = dartListener;
    }

    /**
     * Delivers a call from Dart; a channel with no handler answers notImplemented, and a handler
     * that throws answers an error, as the engine does.
     */
    public void dispatch(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            // Flutter sends the exception's message and stack trace; this stub sends toString, no
            // details.
            result.error("error", String.valueOf(e), null);
        }
    }
}
