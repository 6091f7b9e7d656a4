/*
 * Checks the help-request screen: the request call, the mail intent carrying the help page URL,
 * the reset of the request, and the case with no akey. The first test makes one request fail
 * through the standin.fail property, then repeats it so that the mail starts, and finally resets
 * the request. Along the way it tracks the stored help status moving to 1 and back to 0, and the
 * reset button's visibility.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Ask someone by mail to set up the cards, and cancel the request. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingHelpTest extends SettingTestBase {

    private Activity openHelp() {
        openSettings();
        return clickAndLaunch(settings, settings.findViewById(R.id.help_setting_button));
    }

    @Test
    public void helpUrlGoesIntoAMailAndTheRequestCanBeReset() throws Exception {
        prof().setAkey("AKEY36");
        Activity help = openHelp();
        assertTrue(help instanceof ActivityMailHelp);
        View reset = help.findViewById(R.id.button_help_reset_text);
        // The reset button stays invisible until a request has been made.
        assertEquals(View.INVISIBLE, reset.getVisibility());
        Host.screenshot(help, "setting-help");

        // a request that fails says so and leaves the button working
        System.setProperty("standin.fail", "/rkrk/api_help_request.cgi");
        try {
            help.findViewById(R.id.button_mail_help).performClick();
            assertTrue(Host.idleUntil(() -> Host.shownDialog() != null, 10000));
            Host.shownDialog().dismiss();
        } finally {
            // Cleared in finally, so a failed assertion cannot leave the failing path set for the
            // next click or for later tests.
            System.clearProperty("standin.fail");
        }
        help.findViewById(R.id.button_mail_help).performClick();
        Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        assertEquals("AKEY36", sent("/rkrk/api_help_request.cgi").get(0).params().get("akey"));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("設定お手伝いのお願い", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The page name is the akey's String.hashCode as eight lowercase hex digits: %08x pads
        // short values with zeros, and a negative hash such as -1 prints as ffffffff.
        String url = "http://service.example/rkrk/help/" + String.format("%08x", "AKEY36".hashCode()) + ".html";
        // The newlines on both sides check that the URL stands on a line of its own in the mail
        // body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\n" + url + "\n"));
        assertEquals("1", prof().getHelpStatus());
        assertEquals(View.VISIBLE, reset.getVisibility());
        Host.screenshot(help, "setting-help-requested");

        reset.performClick();
        Host.idleUntil(() -> Host.shownDialog() != null, 5000);
        assertEquals("reset", sent("/rkrk/api_change_status.cgi").get(0).params().get("help_status"));
        assertEquals("AKEY36", sent("/rkrk/api_change_status.cgi").get(0).params().get("akey"));
        assertTrue(Host.texts(help).contains("お手伝いを取り消しました。"));
        assertEquals("0", prof().getHelpStatus());
        assertEquals(View.INVISIBLE, reset.getVisibility());
        Host.screenshot(help, "setting-help-reset");
    }

    @Test
    public void withoutAnAkeyNothingIsAsked() throws Exception {
        // No akey is stored in this test, so the app gives up before any request or mail.
        Activity help = openHelp();
        help.findViewById(R.id.button_mail_help).performClick();
        Host.idle(300);
        assertTrue(Host.texts(help).contains("お手伝いのお願いをすることが出来ませんでした。"));
        assertTrue(sent("/rkrk/api_help_request.cgi").isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
