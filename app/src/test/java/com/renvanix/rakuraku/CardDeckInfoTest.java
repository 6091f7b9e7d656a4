/*
 * Checks the info card that heads the deck when the info status reports a notice, and its absence
 * when StandInServer is told otherwise through the standin.info system property. The first test
 * taps the card, launches ActivityInfo with the resulting intent, and checks the page load and the
 * JavaScript bridge "wni" registered on its WebView. Because the property is process-wide,
 * infoBack clears it after each test so the hidden setting cannot reach later tests.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.webkit.WebView;

import com.google.android.gms.location.LocationResult;
import com.renvanix.rakuraku.carddeck.CommonCardData;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.view.CardBaseView.CardType;
import com.renvanix.rakuraku.webview.ModWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.StandInServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardDeckInfoTest {

    @After
    public void infoBack() {
        System.clearProperty("standin.info");
    }

    @Test
    public void infoCardOpensItsPageWithTheBridge() throws Exception {
        Host.start();
        ActivityCardDeck2 deck = CardDeckTest.startDeck();
        assertTrue(Host.idleUntil(() -> CardDeckTest.drawn(deck), 20000));

        // the notice from url_info_status heads the deck
        CommonCardData info = CardDeckTest.list(deck).getCommonCardData(0);
        assertEquals(CardType.INFO, info.getCardType());
        // The URL must name an eight-digit page under /rkrk/info/, and the first argument puts the
        // actual URL in the failure message.
        assertTrue(info.getInfoUrl(), info.getInfoUrl().matches("http://service\\.example/rkrk/info/\\d{8}\\.html"));
        assertTrue(Host.texts(deck).contains(info.getInfoTitle()));
        assertTrue(info.getInfoTitle().contains("お知らせ"));

        // a tap opens ActivityInfo with its page
        Intent intent = CardDeckTest.tap(deck, 0);
        // filterEquals ignores extras, so url and title are checked separately below.
        assertTrue(intent.filterEquals(new IntentCardDeck().createInfo(deck, info.getInfoTitle(), info.getInfoUrl())));
        assertEquals(info.getInfoUrl(), intent.getStringExtra("url"));
        assertEquals(info.getInfoTitle(), intent.getStringExtra("title"));
        ActivityInfo page = Host.launch(ActivityInfo.class, intent);
        WebView web = ((ModWebView) page.findViewById(R.id.mod_webview)).getWebview();
        // ActivityInfo appends nobar=1&rkrk=1 to the card's URL before loading it.
        assertEquals(info.getInfoUrl() + "?nobar=1&rkrk=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        Host.idle(500);
        Host.screenshot(page, "CardDeckInfoTest-info");

        // the page's bridge "wni" answers the akey the app stored and the current position
        new UtilProf(page).setAkey("AKEY0123");
        Location location = new Location("fused");
        location.setLatitude(34.6937);
        location.setLongitude(135.5023);
        GpsLocation.getInstance().onLocationResult(LocationResult.create(List.of(location)));
        JsObj wni = (JsObj) shadowOf(web).getJavascriptInterface("wni");
        assertEquals("AKEY0123", wni.akey());
        // A delta of 1e-9 compares the doubles that come back from the fix.
        assertEquals(34.6937, wni.lat(), 1e-9);
        assertEquals(135.5023, wni.lon(), 1e-9);
    }

    @Test
    public void noInfoCardWhenDisplayIsFalse() throws Exception {
        Host.start();
        // The property is set before startDeck, so the deck's first status answer is already the
        // hidden one.
        System.setProperty("standin.info", "hidden");
        ActivityCardDeck2 deck = CardDeckTest.startDeck();
        assertTrue(Host.idleUntil(() -> CardDeckTest.drawn(deck), 20000));
        Host.idle(1000);
        // The status endpoint is still asked; only the card is left out, so data index 0 becomes
        // the first saved card, a forecast.
        assertTrue(StandInServer.requests().stream().anyMatch(r -> r.path().equals("/rkrk/api_info_status.cgi")));
        assertEquals(CardType.FCST, CardDeckTest.list(deck).getCommonCardData(0).getCardType());
        assertFalse(Host.texts(deck).stream().anyMatch(t -> t.contains("お知らせ")));
    }
}
