/*
 * Exercises the account channel with phone and uid accounts on the StandInCloud, reading
 * verification codes straight from the cloud. Each test resets the cloud, then plays scripts
 * through Start.play and checks replies by their line index. Codes come from a separate play in
 * code(), so the lines that requesting a code prints never enter the output being indexed.
 */
package com.norvatec.norvatec;

import com.tuya.smart.android.network.StandInCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** U1-U4: the account channel on the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class UserChannelTest {
    /**
     * A JSON fragment without braces, spliced into argument objects so every call names the same
     * number.
     */
    private static final String PHONE = "\"countryCode\":\"49\",\"phoneNumber\":\"1701234567\"";

    @Before
    public void setUp() {
        StandInCloud.reset();
    }

    /**
     * Asks for a new code in its own play and returns it; each call yields a fresh code, which
     * matters because a code works once only.
     */
    private static String code() {
        Start.play("tuya_user_plugin getValidateCode {" + PHONE + "}");
        return StandInCloud.get().codeSentTo("49", "1701234567");
    }

    @Test
    public void phoneAccountRegistersLogsInAndResetsItsPassword() {
        String out = Start.play("tuya_user_plugin getValidateCode {" + PHONE + "}");
        assertTrue(out, out.contains("getValidateCodeSuccess"));
        String code = StandInCloud.get().codeSentTo("49", "1701234567");
        // Start prints the SMS as "sms +<country> <phone> <code>", so the code in the output
        // matches the one the cloud recorded.
        assertTrue(out, out.contains("sms +49 1701234567 " + code));

        out = Start.play("tuya_user_plugin registerAccountWithPhone {" + PHONE + ",\"passwd\":\"pw1\",\"code\":\"" + code + "\"}");
        assertTrue(out, out.contains("registerAccountWithPhoneSuccess") && out.contains("\"mobile\":\"1701234567\""));
        // code() runs its own play while this string is built, so its lines stay out of out.
        out = Start.play("tuya_user_plugin loginWithPhone {" + PHONE + ",\"code\":\"" + code() + "\"}\n"
                + "tuya_user_plugin loginWithPhonePassword {" + PHONE + ",\"passwd\":\"pw1\"}\n");
        // Appending the second play makes lines[0] and lines[1] come from the first script and
        // lines[2] to lines[4] from this one.
        out += Start.play("tuya_user_plugin resetPhonePassword {" + PHONE + ",\"code\":\"" + code() + "\",\"newPasswd\":\"pw2\"}\n"
                + "tuya_user_plugin loginWithPhonePassword {" + PHONE + ",\"passwd\":\"pw1\"}\n"
                + "tuya_user_plugin loginWithPhonePassword {" + PHONE + ",\"passwd\":\"pw2\"}\n");
        String[] lines = out.split("\n");
        assertTrue(out, lines[0].contains("loginWithPhoneSuccess") && lines[0].contains("\"sid\":\""));
        assertTrue(out, lines[1].contains("loginWithPhonePasswordSuccess"));
        assertTrue(out, lines[2].contains("resetPhonePasswordSuccess"));
        // After the reset the old password pw1 is refused and only pw2 logs in.
        assertTrue(out, lines[3].contains("loginWithPhonePasswordError {\"code\":\"USER_PASSWD_WRONG\""));
        assertTrue(out, lines[4].contains("loginWithPhonePasswordSuccess"));
    }

    @Test
    public void codesAreCheckedAndUsedOnce() {
        String code = code();
        // One code serves every call here: the first call has none, the second spends it, and the
        // rest show what follows.
        String out = Start.play("tuya_user_plugin registerAccountWithPhone {" + PHONE + ",\"passwd\":\"pw1\"}\n"
                + "tuya_user_plugin registerAccountWithPhone {" + PHONE + ",\"passwd\":\"pw1\",\"code\":\"" + code + "\"}\n"
                + "tuya_user_plugin loginWithPhone {" + PHONE + ",\"code\":\"" + code + "\"}\n"
                + "tuya_user_plugin registerAccountWithPhone {" + PHONE + ",\"passwd\":\"pw1\",\"code\":\"" + code + "\"}\n"
                + "tuya_user_plugin loginWithPhone {\"countryCode\":\"49\",\"phoneNumber\":\"999\",\"code\":\"1\"}\n");
        String[] lines = out.split("\n");
        assertTrue(out, lines[0].contains("registerAccountWithPhoneError {\"code\":\"ILLEGAL_VERIFY_CODE\""));
        assertTrue(out, lines[1].contains("registerAccountWithPhoneSuccess"));
        // The same code, already spent on registering, no longer logs in.
        assertTrue(out, lines[2].contains("loginWithPhoneError {\"code\":\"ILLEGAL_VERIFY_CODE\""));
        // Registering the same number again reports the existing name rather than the spent code.
        assertTrue(out, lines[3].contains("registerAccountWithPhoneError {\"code\":\"USER_NAME_IS_EXIST\""));
        // An unknown number is reported as USER_NOT_EXISTS, even with a made-up code.
        assertTrue(out, lines[4].contains("loginWithPhoneError {\"code\":\"USER_NOT_EXISTS\""));
    }

    @Test
    public void uidAccountLogsInOrRegistersWithAHome() {
        String uid = "\"countryCode\":\"49\",\"uid\":\"anna\"";
        // Eight calls in order: login before the account exists, register twice, login,
        // loginOrRegister for a new and for an existing uid, loginOrRegister with a home, and
        // registering with an empty uid.
        String out = Start.play("tuya_user_plugin loginWithUid {" + uid + ",\"passwd\":\"pw\"}\n"
                + "tuya_user_plugin registerAccountWithUid {" + uid + ",\"passwd\":\"pw\"}\n"
                + "tuya_user_plugin registerAccountWithUid {" + uid + ",\"passwd\":\"pw\"}\n"
                + "tuya_user_plugin loginWithUid {" + uid + ",\"passwd\":\"pw\"}\n"
                + "tuya_user_plugin loginOrRegisterWithUid {\"countryCode\":\"49\",\"uid\":\"ben\",\"passwd\":\"pw\"}\n"
                + "tuya_user_plugin loginOrRegisterWithUid {" + uid + ",\"passwd\":\"nope\"}\n"
                + "tuya_user_plugin loginOrRegisterWithUidCreateHome {" + uid + ",\"passwd\":\"pw\",\"isCreateHome\":true}\n"
                + "tuya_user_plugin registerAccountWithUid {\"countryCode\":\"49\",\"uid\":\"\",\"passwd\":\"pw\"}\n");
        String[] lines = out.split("\n");
        assertTrue(out, lines[0].contains("loginWithUidError {\"code\":\"USER_NOT_EXISTS\""));
        assertTrue(out, lines[1].contains("registerAccountWithUidSuccess") && lines[1].contains("\"username\":\"anna\""));
        assertTrue(out, lines[2].contains("registerAccountWithUidError {\"code\":\"USER_NAME_IS_EXIST\""));
        assertTrue(out, lines[3].contains("loginWithUidSuccess"));
        assertTrue(out, lines[4].contains("loginOrRegisterWithUidSuccess") && lines[4].contains("\"username\":\"ben\""));
        // For an existing uid a wrong password is an error; loginOrRegisterWithUid does not
        // register it again.
        assertTrue(out, lines[5].contains("loginOrRegisterWithUidError {\"code\":\"USER_PASSWD_WRONG\""));
        // The first home after a reset gets id 1001.
        assertTrue(out, lines[6].contains("loginOrRegisterWithUidCreateHomeSuccess") && lines[6].contains("\"homeId\":1001"));
        assertTrue(out, lines[7].contains("registerAccountWithUidError {\"code\":\"PARAM_ERROR\""));
    }

    @Test
    public void logoutEndsTheSessionAndTheNextCallAsksForLogin() {
        // The listener is set first and prints nothing until it fires, so lines[0] is the login
        // reply.
        String out = Start.play("tuya_user_plugin setOnNeedLoginListener {}\n"
                + "tuya_user_plugin loginOrRegisterWithUidCreateHome {\"countryCode\":\"49\",\"uid\":\"anna\",\"passwd\":\"pw\",\"isCreateHome\":true}\n"
                + "tuya_home_plugin getHomeDetail {\"homeId\":1001}\n"
                + "tuya_user_plugin logout {}\n"
                + "tuya_home_plugin getHomeDetail {\"homeId\":1001}\n");
        String[] lines = out.split("\n");
        assertTrue(out, lines[1].contains("getHomeDetailSuccess"));
        assertTrue(out, lines[2].contains("logoutSuccess"));
        // After logout the next home call makes the listener fire, and its line comes before that
        // call's own error.
        assertTrue(out, lines[3].contains("tuya_user_plugin invokeMethod setOnNeedLoginListenerSuccess"));
        assertTrue(out, lines[4].contains("getHomeDetailError {\"code\":\"USER_SESSION_LOSS\""));
    }
}
