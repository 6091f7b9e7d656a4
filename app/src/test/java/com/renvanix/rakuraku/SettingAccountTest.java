/*
 * Checks the settings account panel against values written straight into UtilProf. account()
 * stores key, login, charge type and expiry, then openSettings shows the panel. Some tests change
 * the profile while the screen is open and call onWindowFocusChanged to make the panel read the
 * profile again. They then compare the validity text and which change and extend buttons are
 * visible. The last test follows the extend button to the purchase screen.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renvanix.rakuraku.util.UtilProf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The account panel, and extend validity, which opens the purchase screen. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingAccountTest extends SettingTestBase {

    /**
     * A day in seconds; validTm is kept in Unix seconds, so every expiry is built from now in
     * seconds.
     */
    private static final long DAY = 86400L;

    private static void account(String login, String chargeType, long validTm) {
        UtilProf prof = prof();
        prof.setAkey("AKEY28");
        prof.setMailAddress(login);
        prof.setChargeType(chargeType);
        prof.setValidTm(String.valueOf(validTm));
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String validity(Activity a) {
        return ((TextView) a.findViewById(R.id.expiration_date)).getText().toString();
    }

    @Test
    public void ticketAccountShowsDaysLeftIdAndItsButtons() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The extra hour keeps the count at ten days even if a little time passes before the panel
        // reads the clock; 10 days plus 3600 s must read as ten.
        account("user@mail.example", "google-ticket", now + 10 * DAY + 3600);
        ActivitySetting settings = openSettings();
        Host.screenshot(settings, "setting-account");

        assertEquals("あと10日間有効です", validity(settings));
        assertTrue(Host.texts(settings).contains("user@mail.example"));
        assertTrue(shown(settings, R.id.change_id));
        assertTrue(shown(settings, R.id.change_password));
        assertTrue(shown(settings, R.id.extend_id));
        assertTrue(Host.texts(settings).contains("バージョン　1.0"));
    }

    @Test
    public void validityTextAndButtonsFollowTheChargeType() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // With the AUTO123 login the change-password button stays hidden, while a mail login
        // further down shows it.
        account("AUTO123", "trial", now + 5 * DAY + 3600);
        ActivitySetting settings = openSettings();
        assertEquals("あと5日でお試し期限が切れます。", validity(settings));
        assertTrue(shown(settings, R.id.change_id));
        assertFalse(shown(settings, R.id.change_password));
        assertTrue(shown(settings, R.id.extend_id));

        // Each return to Settings (e.g. from the purchase screen) refreshes the panel.
        account("user@mail.example", "google-monthly", now - DAY);
        settings.onWindowFocusChanged(true);
        assertEquals("自動継続プランで課金中です。", validity(settings));
        assertTrue(shown(settings, R.id.change_password));
        assertFalse(shown(settings, R.id.extend_id));

        account("user@mail.example", "apple-monthly", now - DAY);
        settings.onWindowFocusChanged(true);
        assertEquals("自動継続プランで課金中です。(AppStore支払い)", validity(settings));
        assertFalse(shown(settings, R.id.extend_id));

        // For a credit account both the expiry message and the hidden extend button are expected
        // once the date has passed.
        account("AUTO123", "credit", now - DAY);
        settings.onWindowFocusChanged(true);
        assertEquals("有効期限が切れています。", validity(settings));
        assertTrue(shown(settings, R.id.change_id));
        assertFalse(shown(settings, R.id.change_password));
        assertFalse(shown(settings, R.id.extend_id));

        // An empty expiry string gives the dashes rather than a number of days.
        prof().setValidTm("");
        settings.onWindowFocusChanged(true);
        assertEquals("--", validity(settings));
    }

    @Test
    public void autoAccountShowsItsPasswordAndAMailAccountHidesIt() throws Exception {
        // The automatic account is stored together with its password, so the panel shows the
        // password and its explanation.
        prof().setAutoAccountInfo("AKEY28", "AUTO123", "pw1234", "0", "google-ticket");
        ActivitySetting settings = openSettings();
        assertTrue(shown(settings, R.id.password_text));
        assertEquals("pw1234", ((TextView) settings.findViewById(R.id.password_text)).getText().toString());
        assertTrue(shown(settings, R.id.account_explain));
        assertFalse(shown(settings, R.id.change_password));

        // A mail address and a new password make this a mail account at the next refresh, which
        // hides both views.
        prof().setMailAddress("user@mail.example");
        prof().setPassword("changed");
        settings.onWindowFocusChanged(true);
        assertFalse(shown(settings, R.id.password_text));
        assertFalse(shown(settings, R.id.account_explain));
    }

    @Test
    public void extendValidityOpensThePurchaseScreen() throws Exception {
        // An expiry of 0 is enough here, because only the click and the screen it starts are
        // checked.
        account("AUTO123", "google-ticket", 0);
        ActivitySetting settings = openSettings();
        Activity pop = clickAndLaunch(settings, settings.findViewById(R.id.extend_id));
        assertTrue(pop instanceof ActivityBillingPop);
        // The from extra tells the purchase screen that it was opened from settings.
        assertEquals("billsetting", pop.getIntent().getStringExtra("from"));
        Host.idle(1000);
        Host.screenshot(pop, "setting-extend-billingpop");
    }
}
