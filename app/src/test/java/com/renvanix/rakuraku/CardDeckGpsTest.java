/*
 * Checks that the deck's current-location cards follow the device position. fix() pushes a
 * Location into the GpsLocation singleton's callback, after which the app posts the point to
 * api_ll2point and loads cards for the areas that answer names. The test places the device in
 * Tokyo and checks the requests, card titles and tap intent. It then reloads by pulling down,
 * moves the fix far outside the service area, and checks that only eight cards show out_of_range
 * and that the GPS card opens nothing. The tall w360dp-h4800dp screen lets all sixteen cards exist
 * as list children at once, which cards() needs in order to count them.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.renvanix.rakuraku.carddeck.CommonCardData;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.view.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import standin.StandInServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardDeckGpsTest {

    /** The device's part: a fix handed to the LocationCallback the app registered. */
    private static void fix(double lat, double lon) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lon);
        // LocationResult.create wraps the single fix in the form Play services delivers to the
        // app's callback.
        GpsLocation.getInstance().onLocationResult(LocationResult.create(List.of(location)));
    }

    /**
     * Filters by exact path and keeps the recorded order, so get(0) is the first ll2point request
     * after the last clear.
     */
    private static List<StandInServer.Request> ll2point() {
        return StandInServer.requests().stream().filter(r -> r.path().equals("/rkrk/api_ll2point.cgi")).toList();
    }

    @Test
    @Config(qualifiers = "w360dp-h4800dp")
    public void currentLocationCardsFollowTheFix() throws Exception {
        Host.start();
        // the deck the app saves when Play services can locate the device
        PreferenceDataManager.getInstance().setDefaultCardSet(RuntimeEnvironment.getApplication(), true);
        ActivityCardDeck2 deck = CardDeckTest.startDeck();
        assertTrue(Host.idleUntil(() -> CardDeckTest.cards(deck).size() == 16, 20000));
        // The extra idle lets the first load's requests settle before the clear, so the ll2point
        // wait below sees only requests set off by the fix.
        Host.idle(1500);

        // in Tokyo: the position goes to url_ll2point and the GPS cards load the areas it names
        StandInServer.clear();
        fix(35.6895, 139.6917);
        assertTrue(Host.idleUntil(() -> !ll2point().isEmpty(), 5000));
        assertEquals("35.6895", ll2point().get(0).params().get("lat"));
        assertEquals("139.6917", ll2point().get(0).params().get("lon"));
        assertEquals("GOOG", ll2point().get(0).params().get("carrier"));
        // Waits until every card is drawn with no panel and the radar card's title names the
        // prefecture that the point resolved to.
        assertTrue(Host.idleUntil(() -> CardDeckTest.drawn(deck) && CardDeckTest.cards(deck).stream().allMatch(c -> CardDeckTest.message(c) == null)
                && Host.texts(deck).contains("雨雲レーダー（東京都）"), 20000));
        // Each request is keyed as path, "?" and its ll parameter (or nothing). Point endpoints
        // are therefore matched with their coordinates, for example
        // "/rkrk/obs.cgi?35.6895/139.6917", while area endpoints are matched by path alone.
        Set<String> asked = StandInServer.requests().stream().map(r -> r.path() + "?" + r.params().getOrDefault("ll", "")).collect(Collectors.toSet());
        for (String request : new String[] {"/s/radar/echo/TOKYO/index.json?", "/s/satellite/cloud/KANTO/index.json?", "/rkrk/marine/json/TOKYO.json?",
                "/smart/api_wxfcst_severesnow_mul.cgi?35.6895/139.6917,35.6895/139.6917", "/smart/fcst10m/ap_fcst10m_mul.cgi?35.6895/139.6917",
                "/rkrk/obs.cgi?35.6895/139.6917", "/rkrk/api_marine_search.fcgi?", "/rkrk/api_marine_fcst.cgi?"}) {
            assertTrue(request + " in " + asked, asked.contains(request));
        }
        List<String> texts = Host.texts(deck);
        for (String text : new String[] {"新宿区の天気予報", "新宿区の10分天気", "新宿区の週間予報", "新宿区の実況", "雨雲レーダー（東京都）",
                "衛星雲画像（関東）", "波・風マップ（新宿区）", "横浜"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        Host.screenshot(deck, "CardDeckGpsTest-tokyo");
        // Data index 1 is the first card after the info card, and the same index is passed to tap.
        CommonCardData gpsFcst = CardDeckTest.list(deck).getCommonCardData(1);
        Intent pinpoint = CardDeckTest.tap(deck, 1);
        assertEquals(ActivityPinpoint.class.getName(), pinpoint.getComponent().getClassName());
        assertEquals(gpsFcst.getKey(), pinpoint.getStringExtra("keylatlon"));
        // auto_loc true marks a current-location card; a fixed card in CardDeckTest gives false.
        assertTrue(pinpoint.getBooleanExtra("auto_loc", false));

        // out of the service area after a reload: NOAREA puts the range panel on the GPS cards, which open nothing
        CardDeckTest.pullDown(deck);
        Host.idle(1500);
        // The clear comes after the reload has settled, so ll2point() below holds only requests
        // set off by the far fix.
        StandInServer.clear();
        fix(10.0, 100.0);
        assertTrue(Host.idleUntil(() -> !ll2point().isEmpty(), 5000));
        assertEquals("10.0", ll2point().get(0).params().get("lat"));
        String outOfRange = deck.getString(R.string.out_of_range);
        // Exactly 8 cards must carry the out_of_range panel, no more and no fewer.
        assertTrue(Host.idleUntil(() -> CardDeckTest.cards(deck).stream().filter(c -> outOfRange.equals(CardDeckTest.message(c))).count() == 8, 10000));
        // the eight current-location cards (marine through its own search), not the fixed ones
        for (CardView card : CardDeckTest.cards(deck).subList(9, 16)) {
            // subList(9, 16) takes the last seven of the sixteen child views; with the 8 panels
            // counted above, these must stay free of any panel.
            assertNull(CardDeckTest.message(card));
        }
        // radar_area NOAREA: no card loads the far point, and none names the earlier city
        Host.idle(1500);
        assertTrue(Host.texts(deck).stream().noneMatch(t -> t.contains("新宿区")));
        // No request's ll parameter contains the far point, so nothing was loaded for it.
        assertTrue(StandInServer.requests().stream().noneMatch(r -> r.params().getOrDefault("ll", "").contains("10.0/100.0")));
        Host.screenshot(deck, "CardDeckGpsTest-out-of-range");
        deck.onWindowFocusChanged(false);
        // The focus toggle comes before a tap, as it does between taps in CardDeckTest, and the
        // wait confirms all 16 cards are back first.
        deck.onWindowFocusChanged(true);
        assertTrue(Host.idleUntil(() -> CardDeckTest.cards(deck).size() == 16, 5000));
        // An out-of-range GPS card starts no activity, so tap returns null.
        assertNull(CardDeckTest.tap(deck, 1));
    }
}
