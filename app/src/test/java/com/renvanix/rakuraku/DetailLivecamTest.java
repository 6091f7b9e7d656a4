/*
 * Opens ActivityDetailLivecam through IntentCardDeck.createLivecam for a camera id, title and
 * alignment, then follows the TimeIndicator's unixtime while the time-lapse plays. played samples
 * that value on each poll of Host.idleUntil and keeps one entry per change, so each test can check
 * frame order, the step back to an older frame, or a frame passed over after a failed download.
 * StandInServer.requests lets a test check the API call it received. The standin.fail system
 * property names an image path regex to fail, and it is cleared in finally so later tests load
 * their images normally.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.renvanix.rakuraku.util.UtilImage;
import com.renvanix.rakuraku.view.TimeIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The live camera time-lapse (ActivityDetailLivecam). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailLivecamTest {

    /**
     * Application context that every intent built in open uses.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void cameraPlaysItsNewestTenFramesInTimeOrder() throws Exception {
        Host.start();
        // Clearing first means the search below finds this test's API request and not one left by
        // an earlier test.
        StandInServer.clear();
        // The default card's camera 101 (東京, image_align left in api_camid2host.json)
        Activity a = open("101", "東京", UtilImage.AlignType.LEFT);
        List<String> shown = played(a, 10, 15000);
        StandInServer.Request api = StandInServer.requests().stream()
                .filter(r -> r.path().equals("/livecam610/livecam/api.cgi")).findFirst().orElse(null);
        assertNotNull(api);
        assertEquals("livecam.wx.example", api.host());
        assertEquals("101", api.params().get("camid"));
        // 15 frames 10 minutes apart: ten of them, oldest first
        long last = Long.parseLong(shown.get(9));
        assertEquals(10, shown.size());
        for (int i = 0; i < 10; i++) assertEquals(String.valueOf(last - (9 - i) * 600L), shown.get(i));
        assertTrue(Host.texts(a).contains("東京"));
        assertNotNull(((ImageView) a.findViewById(R.id.image_pic)).getDrawable());
        Host.screenshot(a, "livecam");
    }

    @Test
    public void cameraWithFewerThanTenFramesPlaysThemAndRewinds() throws Exception {
        Host.start();
        // camera 701 keeps five frames
        Activity a = open("701", "長野", UtilImage.AlignType.NONE);
        List<String> shown = played(a, 6, 15000);
        assertEquals(6, shown.size());
        // Five frames give four forward changes; the sixth change must go to an earlier time than
        // the fifth, which means the animation went back to the start.
        assertTrue("after the fifth frame it rewinds", Long.parseLong(shown.get(5)) < Long.parseLong(shown.get(4)));
    }

    @Test
    public void aFrameThatFailsToLoadIsPassedAndTheCameraStillRewinds() throws Exception {
        Host.start();
        // camera 701's frames are half an hour apart; the one an hour before the newest answers 503
        long failed = Math.floorDiv(System.currentTimeMillis() / 1000, 1800) * 1800 - 3600;
        // The failed time is formatted in Asia/Tokyo as yyyyMMddHHmm to match the image file name,
        // and the dot is escaped so the regex matches it literally.
        System.setProperty("standin.fail", "/[^/]+/livecam/img/701/" + DateTimeFormatter.ofPattern("yyyyMMddHHmm")
                .format(Instant.ofEpochSecond(failed).atZone(ZoneId.of("Asia/Tokyo"))) + "\\.jpg");
        try {
            Activity a = open("701", "長野", UtilImage.AlignType.NONE);
            // With one frame failed, only four remain, so the fifth change is expected to be the
            // step back.
            List<String> shown = played(a, 5, 15000);
            assertEquals(5, shown.size());
            assertFalse("a failed frame's time labels no other frame", shown.contains(String.valueOf(failed)));
            assertTrue("after the fourth frame it rewinds", Long.parseLong(shown.get(4)) < Long.parseLong(shown.get(3)));
        } finally {
            // Cleared in finally so a failed assertion does not leave later tests' image requests
            // failing.
            System.clearProperty("standin.fail");
        }
    }

    @Test
    public void cameraWithNoFramesHidesTheSpinnerAndShowsNothing() throws Exception {
        Host.start();
        StandInServer.clear();
        Activity a = open("999", "不明", UtilImage.AlignType.NONE);
        // Waits for the spinner to go; after that the picture must not be shown and the indicator
        // must hold no time.
        Host.idleUntil(() -> a.findViewById(R.id.loading_progress).getVisibility() == View.GONE, 10000);
        assertEquals(View.GONE, a.findViewById(R.id.loading_progress).getVisibility());
        assertFalse(a.findViewById(R.id.image_pic).isShown());
        assertNull(((TimeIndicator) a.findViewById(R.id.time_indicator)).getUnixtime());
    }

    private Activity open(String camId, String title, UtilImage.AlignType align) {
        // getTypeValue turns the alignment enum into the value the intent carries.
        return Host.launch(ActivityDetailLivecam.class, new IntentCardDeck().createLivecam(app, camId, title, align.getTypeValue()));
    }

    /** The frame times the indicator shows in turn, until count changes are seen. */
    private static List<String> played(Activity a, int count, long ms) {
        TimeIndicator indicator = a.findViewById(R.id.time_indicator);
        List<String> times = new ArrayList<>();
        Host.idleUntil(() -> {
            String t = indicator.getUnixtime();
            // A time is added only when it is non-null and differs from the last one kept, so
            // repeated polls during one frame add nothing. If the time runs out first, the list is
            // shorter than count, and the callers' size checks fail.
            if (t != null && (times.isEmpty() || !times.get(times.size() - 1).equals(t))) times.add(t);
            return times.size() >= count;
        }, ms);
        return times;
    }
}
