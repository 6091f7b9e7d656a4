/*
 * Checks the change-password and reset-password screens opened from Settings. openChangePassword
 * stores an akey, a mail address, the password oldpass and a charge type. change fills the three
 * fields and clicks change, and dismiss closes the error or result dialog between attempts. The
 * reset tests go one screen deeper: they check what the reset posts, that it empties the stored
 * login data, and that the results passed back up finish Settings and the deck.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.renvanix.rakuraku.view.IpButtonEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Change password, and the password reset with the local logout. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingPasswordTest extends SettingTestBase {

    private Activity openChangePassword() {
        prof().setAkey("AKEY30");
        prof().setMailAddress("user@mail.example");
        prof().setPassword("oldpass");
        prof().setChargeType("google-ticket");
        openSettings();
        return clickAndLaunch(settings, settings.findViewById(R.id.change_password));
    }

    private static void fill(Activity a, int id, String text) {
        ((IpButtonEditText) a.findViewById(id)).setEditText(text);
    }

    private static void change(Activity a, String current, String next, String again) {
        fill(a, R.id.currnet_password_edit, current);
        fill(a, R.id.new_password_edit, next);
        fill(a, R.id.new_password_again_edit, again);
        // Counting earlier requests first lets the wait below spot a new one even after previous
        // attempts; when none arrives, the wait runs to its 3000 ms limit.
        int before = sent("/rkrk/api_change_password.fcgi").size();
        a.findViewById(R.id.button_change).performClick();
        Host.idleUntil(() -> sent("/rkrk/api_change_password.fcgi").size() > before && a.findViewById(R.id.loading_frame).getVisibility() != View.VISIBLE, 3000);
        Host.idle(200);
    }

    private static void dismiss() {
        ((AlertDialog) Host.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
    }

    @Test
    public void newPasswordIsPostedAndStored() throws Exception {
        Activity change = openChangePassword();
        assertTrue(change instanceof ActivityChangePassword);
        Host.screenshot(change, "setting-changepassword");

        change(change, "oldpass", "newpass", "newpass");
        assertEquals(1, sent("/rkrk/api_change_password.fcgi").size());
        Map<String, String> post = sent("/rkrk/api_change_password.fcgi").get(0).params();
        assertEquals("POST", sent("/rkrk/api_change_password.fcgi").get(0).method());
        // The charge type google-ticket is posted as carrier GOOG, and password carries the
        // current password next to newpassword.
        assertEquals("GOOG", post.get("carrier"));
        assertEquals("oldpass", post.get("password"));
        assertEquals("AKEY30", post.get("akey"));
        assertEquals("newpass", post.get("newpassword"));
        assertTrue(Host.texts(change).contains("パスワードを変更しました。"));
        // The stored password changes only after a successful change.
        assertEquals("newpass", prof().getPassword());
        Host.screenshot(change, "setting-changepassword-result");
    }

    @Test
    public void mismatchedOrEmptyFieldsAreRefused() throws Exception {
        Activity change = openChangePassword();

        change(change, "oldpass", "newpass", "other");
        assertTrue(Host.texts(change).contains("入力いただいた新しいパスワードが一致しません。"));
        // Mismatched new passwords are refused before any request is posted.
        assertTrue(sent("/rkrk/api_change_password.fcgi").isEmpty());
        dismiss();

        change(change, "oldpass", "", "");
        assertTrue(Host.texts(change).contains("入力いただいた内容が不正です。"));
        dismiss();

        change(change, "", "newpass", "newpass");
        assertTrue(Host.texts(change).contains("パスワード変更に失敗しました。"));
        dismiss();

        // After the three refusals nothing has changed: the old password is kept, the result view
        // stays hidden and the screen stays open.
        assertEquals("oldpass", prof().getPassword());
        assertEquals(View.GONE, change.findViewById(R.id.result_view).getVisibility());
        assertFalse(change.isFinishing());
    }

    private static void reset(Activity a, String mail) {
        fill(a, R.id.edit_mail, mail);
        a.findViewById(R.id.button_reset).performClick();
        // A refused address shows a toast and a sent reset shows a dialog, so the wait accepts
        // either.
        Host.idleUntil(() -> Host.shownDialog() != null || ShadowToast.getLatestToast() != null, 3000);
        Host.idle(300);
    }

    @Test
    public void passwordResetLogsOutAndClosesSettingsAndTheDeck() throws Exception {
        Activity change = openChangePassword();
        Activity resetPw = clickAndLaunch(change, change.findViewById(R.id.button_reset_pw));
        assertTrue(resetPw instanceof ActivityAccountSettingsResetPw);
        Host.screenshot(resetPw, "setting-resetpw");

        reset(resetPw, "user@mail.example");
        assertEquals("user@mail.example", sent("/rkrk/api_reset_pw.fcgi").get(0).params().get("login"));
        assertEquals("POST", sent("/rkrk/api_reset_pw.fcgi").get(0).method());
        // The reset logs out locally: the akey, mail address and password all become empty
        // strings, not null.
        assertEquals("", prof().getAkey());
        assertEquals("", prof().getMailAddress());
        assertEquals("", prof().getPassword());
        Host.screenshot(resetPw, "setting-resetpw-done");

        dismiss();
        // Each finished screen's result goes to its parent in turn, and the chain ends with the
        // deck finishing too.
        returnResult(resetPw, change);
        returnResult(change, settings);
        returnResult(settings, deck);
        assertTrue(deck.isFinishing());
    }

    @Test
    public void resetRefusesAnEmptyOrWrongAddress() throws Exception {
        Activity change = openChangePassword();
        Activity resetPw = clickAndLaunch(change, change.findViewById(R.id.button_reset_pw));

        reset(resetPw, "");
        // An empty address is refused with a toast, and no request is sent.
        assertEquals("未入力項目があります。", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/rkrk/api_reset_pw.fcgi").isEmpty());

        reset(resetPw, "not-a-mail");
        assertEquals("不正なメールアドレスです。", ShadowToast.getTextOfLatestToast());
        // The refused addresses leave the akey in place, so no logout happened, and the screen
        // stays open.
        assertEquals("AKEY30", prof().getAkey());
        assertFalse(resetPw.isFinishing());
    }
}
