/*
 * Opens the how-to and FAQ pages from Settings and reads the URL last loaded into the web view
 * inside ModWebView. Both URLs carry the akey, login ID, valid_tm and device details as query
 * parameters.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.renvanix.rakuraku.webview.ModWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The how-to and FAQ pages load in Settings' web view with the account parameters. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingPagesTest extends SettingTestBase {

    @Test
    public void howToAndFaqLoadWithTheAccountParameters() throws Exception {
        prof().setAkey("AKEY38");
        prof().setMailAddress("user@mail.example");
        prof().setValidTm("1700000000");
        openSettings();
        ModWebView web = settings.findViewById(R.id.mod_webview);

        settings.findViewById(R.id.how_to_button).performClick();
        Host.idle(800);
        String url = shadowOf(web.getWebview()).getLastLoadedUrl();
        // The network value is not checked, so the prefix stops at network= and the device
        // parameter is checked at the end; the login ID appears with its @ unencoded.
        assertTrue(url, url.startsWith("http://service.example/rkrk/manual/?akey=AKEY38&loginid=user@mail.example&valid_tm=1700000000&app_ver=1.0&android_ver=" + Build.VERSION.RELEASE + "&network="));
        assertTrue(url, url.endsWith("&device=" + Build.PRODUCT));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(Host.texts(settings).contains("使い方"));
        Host.screenshot(settings, "setting-howto");

        // Back closes the page, then the FAQ opens in the same view
        settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle(800);
        // Back hides the web view, which is then reused for the FAQ.
        assertEquals(View.GONE, web.getVisibility());
        settings.findViewById(R.id.question_button).performClick();
        Host.idle(800);
        // The FAQ uses the same akey and loginid parameters as the how-to page.
        assertTrue(shadowOf(web.getWebview()).getLastLoadedUrl().startsWith("http://service.example/rkrk/faq/?akey=AKEY38&loginid=user@mail.example&"));
        Host.screenshot(settings, "setting-faq");
    }
}
