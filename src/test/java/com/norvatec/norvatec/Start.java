package com.norvatec.norvatec;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tuya.smart.android.network.StandInCloud;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: MainActivity under Robolectric, then plays the Dart side. Each input line
 * `<channel> <method> <JSON arguments>` is delivered as a MethodCall on that channel, and every
 * reply is printed as one line: the call's result, and each call the plugin sends back to Dart.
 * Verification codes are printed as they would arrive by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Running through JUnitCore lets the Robolectric runner set up Android for run(). The exit
     * status is 0 only if it passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        play(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Plays the given lines through a newly started app; what it printed. */
    public static String play(String lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Output is written and read back as UTF-8, so non-ASCII text survives the round trip.
            play(new BufferedReader(new StringReader(lines)), new PrintStream(out, true, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static void play(BufferedReader in, PrintStream out) throws IOException {
        // Every call to play starts a new app. StandInCloud is not reset here, so accounts and
        // logins carry over between plays.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        // Calls the plugin makes back to Dart print as "<channel> invokeMethod <method> <JSON>".
        dart.setDartListener((channel, call) -> out.println(channel + " invokeMethod " + call.method + " " + json(call.arguments)));
        StandInCloud.get().setSmsListener((countryCode, phone, code) -> out.println("sms +" + countryCode + " " + phone + " " + code));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so scripts can hold comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // At most three parts, so spaces inside the JSON stay in it: "a b {"x": 1}" gives a, b
            // and {"x": 1}.
            String[] parts = line.split("\\s+", 3);
            if (parts.length < 2) {
                out.println("error: a line is <channel> <method> <JSON arguments>");
                continue;
            }
            String channel = parts[0];
            String method = parts[1];
            Object arguments;
            try {
                // A missing third part means null arguments. Without UseBigDecimal, a number like
                // 1.5 arrives as a Double.
                arguments = parts.length < 3 ? null
                        : JSON.parse(parts[2], JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.getMask());
            } catch (RuntimeException e) {
                // A bad line prints one error, and the session goes on with the next line.
                out.println("error: the arguments are not JSON: " + parts[2]);
                continue;
            }
            String prefix = channel + " " + method + " ";
            dart.dispatch(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    out.println(prefix + "success " + json(result));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    out.println(prefix + "error " + errorCode + " " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    out.println(prefix + "notImplemented");
                }
            });
            // What the plugin and the SDK leave on the main thread (pairing steps, time-outs) runs
            // before the next line.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
    }

    private static String json(Object value) {
        // Null map values are kept and keys are sorted, so the same result always prints the same
        // text and tests can compare strings.
        return JSON.toJSONString(value, SerializerFeature.WriteMapNullValue, SerializerFeature.MapSortField);
    }
}
