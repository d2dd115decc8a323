package com.norvatec.norvatec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps that many channel tests take through the start first. */
final class Session {
    /**
     * Ends in a newline so a caller can append the next call as its own line. The new home it
     * creates is the 1001 that loginAndToken asks a token for.
     */
    static final String LOGIN = "tuya_user_plugin loginOrRegisterWithUidCreateHome "
            + "{\"countryCode\":\"49\",\"uid\":\"anna\",\"passwd\":\"pw\",\"isCreateHome\":true}\n";

    private Session() {
    }

    /** Logs in with a new home 1001 and returns a pairing token for it. */
    static String loginAndToken() {
        return find(Start.play(LOGIN + "tuya_activator_plugin getActivatorToken {\"homeId\":1001}"), "\"token\":\"(\\w+)\"");
    }

    /** Logs in, pairs the next Wi-Fi device by EZ and returns its id. */
    static String pairWifiDevice() {
        // loginAndToken runs while this string is built, so the login and the token come before
        // the pairing play.
        return pair("startMultiActivator {\"ssid\":\"home\",\"password\":\"pw\",\"ActivatorModelEnum\":\"TY_EZ\",\"token\":\"" + loginAndToken() + "\"}");
    }

    /** Pairs the next gateway under a new login; its id. */
    static String pairGateway() {
        return pair("startGwActivator {\"token\":\"" + loginAndToken() + "\"}");
    }

    /**
     * Runs in a new app of its own. It works only because the login from loginAndToken lives in
     * StandInCloud, which play does not reset.
     */
    static String pair(String activatorCall) {
        return find(Start.play("tuya_activator_plugin " + activatorCall), "ActiveSuccess \\{.*\"devId\":\"(\\w+)\"");
    }

    /**
     * Returns group 1 of the first match. A miss fails the test and shows the whole output.
     */
    static String find(String out, String regex) {
        Matcher m = Pattern.compile(regex).matcher(out);
        if (!m.find()) {
            throw new AssertionError("no " + regex + " in:\n" + out);
        }
        return m.group(1);
    }
}
