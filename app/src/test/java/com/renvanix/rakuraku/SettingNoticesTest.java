/*
 * Checks that tapping the notice toggle in Settings updates the stored notification state. Closing
 * Settings then uploads that state with the akey as info_optout: 1 for off and 0 for on. The
 * second test also shows that, with an empty help status, closing sends nothing.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The receive-notices toggle, stored and uploaded as info_optout when Settings closes. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingNoticesTest extends SettingTestBase {

    private void closeSettings() {
        back(settings, R.id.button_back);
        // Waits up to 2000 ms for the upload; in the last case none comes and the wait simply runs
        // out.
        Host.idleUntil(() -> !sent("/rkrk/api_card_submit.cgi").isEmpty(), 2000);
    }

    @Test
    public void noticesOffIsStoredForFcmServiceAndUploadedOnClose() throws Exception {
        prof().setAkey("AKEY37");
        openSettings();
        // One tap turns the default on state off.
        Host.tap(settings.findViewById(R.id.toggle_slider));
        // FCMService shows a push only when this stored state is true
        assertFalse(prof().getNotificationState());
        Host.screenshot(settings, "setting-notices-off");

        closeSettings();
        assertEquals("AKEY37", sent("/rkrk/api_card_submit.cgi").get(0).params().get("akey"));
        assertEquals("1", sent("/rkrk/api_card_submit.cgi").get(0).params().get("info_optout"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void noticesOnIsSentAsZeroAndNothingIsSentWithoutAHelpStatus() throws Exception {
        prof().setAkey("AKEY37");
        prof().setNotificationState(false);
        openSettings();
        Host.tap(settings.findViewById(R.id.toggle_slider));
        assertTrue(prof().getNotificationState());
        closeSettings();
        assertEquals("0", sent("/rkrk/api_card_submit.cgi").get(0).params().get("info_optout"));

        prof().setHelpStatus("");
        openSettings();
        Host.tap(settings.findViewById(R.id.toggle_slider));
        assertFalse(prof().getNotificationState());
        // Clearing drops the upload from the first close, so the empty check sees only this close.
        standin.StandInServer.clear();
        closeSettings();
        assertTrue(sent("/rkrk/api_card_submit.cgi").isEmpty());
    }
}
