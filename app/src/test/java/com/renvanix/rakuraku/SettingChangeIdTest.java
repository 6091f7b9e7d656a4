/*
 * Opens the change-ID screen from Settings and checks what it posts, stores and shows for a valid
 * ID, a trial account and an empty ID. openChangeId stores an akey, an old mail address and a
 * charge type before Settings opens, so the posted parameters can be compared with them. submit
 * types the ID, clicks change and waits for both the request and the end of the loading frame.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.renvanix.rakuraku.view.IpButtonEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.StandInServer;

/** Change the login ID from Settings. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingChangeIdTest extends SettingTestBase {

    private Activity openChangeId(String chargeType) {
        prof().setAkey("AKEY29");
        prof().setMailAddress("old@mail.example");
        prof().setChargeType(chargeType);
        openSettings();
        return clickAndLaunch(settings, settings.findViewById(R.id.change_id));
    }

    private static void submit(Activity changeId, String newId) {
        ((IpButtonEditText) changeId.findViewById(R.id.new_id_edit)).setEditText(newId);
        changeId.findViewById(R.id.button_change).performClick();
        // Waiting for the loading frame to leave VISIBLE, as well as for the request, lets the
        // result or error view appear before the checks; the extra 200 ms idle lets posted UI work
        // finish.
        Host.idleUntil(() -> !sent("/rkrk/api_change_id.fcgi").isEmpty() && changeId.findViewById(R.id.loading_frame).getVisibility() != View.VISIBLE, 5000);
        Host.idle(200);
    }

    @Test
    public void newIdIsPostedStoredAndShownInSettings() throws Exception {
        Activity changeId = openChangeId("google-ticket");
        assertTrue(changeId instanceof ActivityChangeId);
        Host.screenshot(changeId, "setting-changeid");

        submit(changeId, "new@mail.example");
        List<StandInServer.Request> posts = sent("/rkrk/api_change_id.fcgi");
        assertEquals(1, posts.size());
        assertEquals("POST", posts.get(0).method());
        // The stored charge type google-ticket is sent as the carrier GOOG.
        assertEquals("GOOG", posts.get(0).params().get("carrier"));
        assertEquals("old@mail.example", posts.get(0).params().get("login"));
        assertEquals("AKEY29", posts.get(0).params().get("akey"));
        assertEquals("new@mail.example", posts.get(0).params().get("newlogin"));

        assertTrue(Host.texts(changeId).contains("IDを変更しました。"));
        // On success the input area is hidden so only the result is shown.
        assertEquals(View.GONE, changeId.findViewById(R.id.setting_content).getVisibility());
        assertEquals("new@mail.example", prof().getMailAddress());
        Host.screenshot(changeId, "setting-changeid-result");

        back(changeId, R.id.button_success_back);
        // Handing the result back is what makes Settings show the new address.
        returnResult(changeId, settings);
        assertTrue(Host.texts(settings).contains("new@mail.example"));
    }

    @Test
    public void trialGetsOnlyANotice() throws Exception {
        prof().setChargeType("trial");
        ActivitySetting settings = openSettings();
        settings.findViewById(R.id.change_id).performClick();
        Host.idle(300);
        assertTrue(Host.texts(settings).contains("お試し利用中はIDを変更できません。"));
        Host.screenshot(settings, "setting-changeid-trial");
        // A trial account gets the notice in Settings itself, and no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyIdIsRefused() throws Exception {
        Activity changeId = openChangeId("google-ticket");
        submit(changeId, "");
        AlertDialog dialog = (AlertDialog) Host.shownDialog();
        assertTrue(Host.texts(changeId).contains("入力いただいたIDが不正です。"));
        // When the ID is refused, the stored address stays the old one; confirming the error
        // dialog then finishes the screen.
        assertEquals("old@mail.example", prof().getMailAddress());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(200);
        assertTrue(changeId.isFinishing());
    }
}
