/*
 * Drives the login screen through Robolectric with StandInServer running. One test reaches the
 * screen from the paywall dialog and submits two logins. It checks each toast, the second request
 * that reached the server, and that no account was stored. The other test launches the screen
 * directly, checks the refusals for empty fields, then follows the password-reset link. Both tests
 * first wait for the screen's opening count request and clear the log, so later checks on
 * StandInServer.requests() count only what the next button sent.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.renvanix.rakuraku.util.UtilProf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/** Log in with ID and password from the paywall dialog; the stand-in refuses. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Host.start must run before any screen is launched, since it starts StandInServer and
        // registers the manifest's content providers in this sandbox.
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginFromPaywallIsRefusedWithTheReasonsToast() throws Exception {
        Intent paywall = new Intent(app, ActivityFirstTimeDialog.class);   // as the deck starts it
        paywall.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Activity dialog = Host.launch(ActivityFirstTimeDialog.class, paywall);
        dialog.findViewById(R.id.login).performClick();
        // The click only records the started intent; launchNext builds the activity from it and
        // skips the permission screen's intent, which has no component.
        Activity login = Host.launchNext();
        assertEquals(ActivityLogin.class, login.getClass());
        Host.screenshot(login, "login");

        // Clearing here makes the two logins below the only entries in the log, which is why the
        // request count further down is exactly two.
        clearAfterCount();
        String wrongMail = "メールアドレスが間違っています。";
        // This login also reaches the server, as the count of two below shows, so its toast comes
        // only after the answer and is awaited rather than read at once.
        type(login, "taro", "secret1");
        assertTrue(Host.idleUntil(() -> wrongMail.equals(ShadowToast.getTextOfLatestToast()), 5000));

        String noAccount = "メールアドレスが登録されていません。\n新規登録から登録をお願いします。";
        type(login, "taro@mail.example", "secret1");
        assertTrue(Host.idleUntil(() -> noAccount.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Gives the screen time to settle before the screenshot.
        Host.idle(500);
        Host.screenshot(login, "login-refused");

        assertEquals(2, StandInServer.requests().size());
        // Index 1 is the second login, the one with a well-formed address.
        StandInServer.Request request = StandInServer.requests().get(1);
        assertEquals("POST", request.method());
        assertEquals("login.example", request.host());
        assertEquals("/rkrk/api_login_v2.fcgi", request.path());
        Map<String, String> p = request.params();
        assertEquals("taro@mail.example", p.get("login"));
        assertEquals("secret1", p.get("password"));
        assertEquals("GOOG", p.get("carrier"));
        assertEquals("1.0", p.get("app_ver"));
        assertEquals("15", p.get("os_ver"));
        assertEquals("ADUN", p.get("network"));
        // No account on the phone and no ANDROID_ID here: gmail and device are left out, as empty values are

        assertFalse(login.isFinishing());
        // Nothing was started and the profile holds no valid account, so a refused login leaves
        // the user on the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new UtilProf(app).isValidAccount());
    }

    @Test
    public void emptyFieldsAreRefusedAndTheResetLinkOpensItsScreen() throws Exception {
        Intent intent = new Intent(app, ActivityLogin.class);   // as the paywall dialog starts it
        intent.putExtra("isLogin", true);
        Activity login = Host.launch(ActivityLogin.class, intent);
        clearAfterCount();

        // Empty fields are refused before any request is made, so each toast is read at once
        // without idling and the log stays empty.
        type(login, "", "secret1");
        assertEquals("メールアドレスが入力されていません。", ShadowToast.getTextOfLatestToast());
        type(login, "taro@mail.example", "");
        assertEquals("パスワードが入力されていません。", ShadowToast.getTextOfLatestToast());
        Host.idle(500);
        assertTrue(StandInServer.requests().isEmpty());

        login.findViewById(R.id.button_forgot_pw).performClick();
        Activity reset = Host.launchNext();
        assertEquals(ActivityAccountSettingsResetPw.class, reset.getClass());
        Host.idle(300);
        assertTrue(Host.texts(reset).contains("送信"));
        Host.screenshot(reset, "login-reset-password");
    }

    /** The login screen counts its opening on a background thread; the request log starts once that has come. */
    private static void clearAfterCount() {
        // Polls for up to five seconds for a request whose ct parameter is login, and fails the
        // test if none arrives.
        assertTrue(Host.idleUntil(() -> StandInServer.requests().stream().anyMatch(r -> "login".equals(r.params().get("ct"))), 5000));
        StandInServer.clear();
    }

    private static void type(Activity login, String mail, String password) {
        ((EditText) login.findViewById(R.id.edit_mail)).setText(mail);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        // The button submits whatever both fields hold, so callers set both fields each time.
        login.findViewById(R.id.button_next).performClick();
    }
}
