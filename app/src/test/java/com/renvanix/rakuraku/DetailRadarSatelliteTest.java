/*
 * Drives ActivityDetailRadarSatellite in radar, satellite and GPS modes with intents built by
 * IntentCardDeck. The tests read frame times from the TimeIndicator and check titles, comments,
 * the zoom buttons, and which index and comment paths StandInServer received. playedTimes records
 * times while they increase and stops at the count or at the first step backward, so the
 * sort-order checks see a single forward pass. The failure test sets standin.fail to a regex of
 * image paths and clears it in finally. The GPS test feeds the GpsLocation singleton one fix and
 * resets its areas afterwards, because that singleton's state carries into later tests.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.view.TimeIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** The radar and satellite animation (ActivityDetailRadarSatellite). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailRadarSatelliteTest {

    /**
     * Application context used to build the intents and to host the GPS lookup.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void radarPlaysFramesInTimeOrderWithCommentAndZooms() throws Exception {
        Host.start();
        // The default radar card (関東, KANTO), opened as the deck opens it
        Activity a = Host.launch(ActivityDetailRadarSatellite.class, new IntentCardDeck().createRadar(app, "KANTO", false));
        List<String> times = playedTimes(a, 13);
        assertEquals(13, times.size());
        List<String> sorted = new ArrayList<>(times);
        // Times are epoch-second strings with the same number of digits, so string order matches
        // time order, and a sorted copy equal to the list proves oldest-first.
        Collections.sort(sorted);
        assertEquals("oldest first, the newest last", sorted, times);
        assertTrue(Host.texts(a).contains("雨雲レーダー（関東）"));
        assertTrue(text(a, R.id.text_comment).startsWith("関東では"));
        assertNotNull(((ImageView) a.findViewById(R.id.image_pic)).getDrawable());
        assertTrue(requested("/s/radar/echo/KANTO/index.json") && requested("/rkrk/api_radar_comment.cgi"));
        Host.screenshot(a, "radar");

        // Clearing before the zoom makes the requested checks below see only what zooming out
        // fetched.
        StandInServer.clear();
        a.findViewById(R.id.button_zoomout).performClick();
        // Waits for the comment to switch to the 全国 text, which shows that zooming out reached the
        // widest level.
        Host.idleUntil(() -> text(a, R.id.text_comment).startsWith("全国"), 10000);
        assertEquals("雨雲レーダー（全国）", text(a, R.id.text_title));
        assertTrue(requested("/s/radar/echo/JAPAN/index.json"));
        assertTrue("no wider level than 全国", !a.findViewById(R.id.button_zoomout).isEnabled());

        a.findViewById(R.id.button_zoomin).performClick();
        Host.idleUntil(() -> text(a, R.id.text_comment).startsWith("関東"), 10000);
        assertEquals("雨雲レーダー（関東）", text(a, R.id.text_title));
        // Zooming back in returns to 関東, where the zoom-in button is disabled.
        assertTrue(!a.findViewById(R.id.button_zoomin).isEnabled());
    }

    @Test
    public void satelliteModeShowsCloudFramesAndComment() throws Exception {
        Host.start();
        // Clearing first lets requested see only this screen's index and comment fetches.
        StandInServer.clear();
        Activity a = Host.launch(ActivityDetailRadarSatellite.class, new IntentCardDeck().createSatellite(app, "JAPAN", false));
        List<String> times = playedTimes(a, 12);
        List<String> sorted = new ArrayList<>(times);
        Collections.sort(sorted);
        assertEquals(12, times.size());
        assertEquals(sorted, times);
        assertEquals("衛星雲画像（日本）", text(a, R.id.text_title));
        assertTrue(text(a, R.id.text_comment).startsWith("全国では"));
        assertTrue(requested("/s/satellite/cloud/JAPAN/index.json") && requested("/s/satellite/comment.cgi"));
        // A satellite card opened with the GPS flag false shows no location marker.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.location_marker).getVisibility());
        Host.screenshot(a, "satellite");
    }

    @Test
    public void aFrameThatFailsToLoadIsPassedAndTheAnimationStillRewinds() throws Exception {
        Host.start();
        // The satellite frames of three hours ago and the newest (frames are half an hour apart,
        // the newest 20 minutes late, as the stand-in makes them) answer 503
        ZonedDateTime hour = ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).minusHours(3).truncatedTo(ChronoUnit.HOURS);
        // Takes the time 20 minutes ago and floors it to the half hour. For example, at 14:05 that
        // is 13:45, which floors to 13:30 as the newest frame.
        ZonedDateTime newest = Instant.ofEpochSecond(Math.floorDiv(System.currentTimeMillis() / 1000 - 1200, 1800) * 1800).atZone(hour.getZone());
        DateTimeFormatter name = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
        // One regex matches either file name, so both frames fail within one run.
        System.setProperty("standin.fail", "/img/satellite/JAPAN/(" + name.format(hour) + "|" + name.format(newest) + ")\\.png");
        try {
            Activity a = Host.launch(ActivityDetailRadarSatellite.class, new IntentCardDeck().createSatellite(app, "JAPAN", false));
            TimeIndicator indicator = a.findViewById(R.id.time_indicator);
            // A one-element array lets the lambda update the last time it saw.
            String[] last = {null};
            List<String> shown = new ArrayList<>();
            // idleUntil ends true only once a step backward is seen; the 20-second budget covers a
            // full pass through the frames.
            assertTrue("the ten frames that came play, then it rewinds", Host.idleUntil(() -> {
                String t = indicator.getUnixtime();
                boolean back = t != null && last[0] != null && t.compareTo(last[0]) < 0;
                // Records each forward time and makes it the new comparison point in a single
                // assignment.
                if (t != null && !back) shown.add(last[0] = t);
                return back;
            }, 20000));
            assertFalse("a failed frame's time labels no other frame", shown.contains(String.valueOf(hour.toEpochSecond())));
            assertFalse(shown.contains(String.valueOf(newest.toEpochSecond())));
        } finally {
            System.clearProperty("standin.fail");
        }
    }

    @Test
    public void currentLocationCardShowsTheMarkerOnTheGpsArea() throws Exception {
        Host.start();
        // The deck's GPS lookup, fed one fix through the app's own LocationCallback
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the app's location lookup on a bare activity so the fix below goes through the
        // app's own handling.
        GpsLocation gps = GpsLocation.getInstance();
        gps.start(host, null);
        Location fix = new Location("fused");
        fix.setLatitude(35.6895);
        fix.setLongitude(139.6917);
        gps.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // Waits until the fix has been resolved to a radar area before stopping the lookup.
        Host.idleUntil(() -> gps.getRadarArea() != null, 10000);
        gps.stop();

        try {
            // No area is passed and the GPS flag is true, so the expected index path uses the area
            // the singleton resolved.
            Activity a = Host.launch(ActivityDetailRadarSatellite.class, new IntentCardDeck().createRadar(app, null, true));
            Host.idleUntil(() -> a.findViewById(R.id.location_marker).getVisibility() == View.VISIBLE, 10000);
            assertEquals(View.VISIBLE, a.findViewById(R.id.location_marker).getVisibility());
            assertTrue(requested("/s/radar/echo/" + gps.getRadarArea() + "/index.json"));
            Host.screenshot(a, "radar-gps");
        } finally {
            // The singleton outlives the test: leave no area for the next one
            gps.setRadarArea(null);
            gps.setSatelliteArea(null);
            gps.setWaveWindArea(null);
            gps.setCity(null);
        }
    }

    /** The frame times the indicator shows while the animation plays forward, until count are seen. */
    private static List<String> playedTimes(Activity a, int count) {
        TimeIndicator indicator = a.findViewById(R.id.time_indicator);
        List<String> times = new ArrayList<>();
        Host.idleUntil(() -> {
            String t = indicator.getUnixtime();
            if (t != null && (times.isEmpty() || !times.get(times.size() - 1).equals(t))) {
                // Returning true ends polling at the first backward step, so frames shown after
                // the rewind are never added; the list can then be shorter than count.
                if (!times.isEmpty() && t.compareTo(times.get(times.size() - 1)) < 0) return true; // rewinding
                times.add(t);
            }
            return times.size() >= count;
        }, 20000);
        return times;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean requested(String path) {
        // Matches recorded requests on exact path equality, counting only those made since the
        // last StandInServer.clear.
        return StandInServer.requests().stream().anyMatch(r -> r.path().equals(path));
    }
}
