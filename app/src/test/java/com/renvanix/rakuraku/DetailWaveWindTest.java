/*
 * Drives the wave and wind map screen through one session, checking the shown title, the time
 * text, the picture and the requests the app made. It opens the default Kanto card and steps the
 * time scale. It switches to wind, taps wind again, then zooms out to the whole country and back
 * in. Each check reads the views directly or scans the request log kept by StandInServer. The log
 * is cleared before each stage, so a stage's checks see only the requests made since then.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The wave and wind maps (ActivityDetailWaveWind). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailWaveWindTest {

    @Test
    public void waveWindToggleTimeScaleAndAreaController() throws Exception {
        Host.start();
        // Empties the request log so the checks below see only what this screen fetched.
        StandInServer.clear();
        // The default wave/wind card (関東, KANTO), opened as the deck opens it
        Activity a = Host.launch(ActivityDetailWaveWind.class,
                new IntentCardDeck().createWaveWind(RuntimeEnvironment.getApplication(), "KANTO", false));
        ImageView pic = a.findViewById(R.id.image_pic);
        waitShown(a);
        assertEquals("波・風マップ（関東）", text(a, R.id.text_title));
        // Wave is the starting mode, so the area's forecast JSON and wave frames are fetched but
        // no wind frames yet.
        assertTrue(requested("marine.forecast.example", "/rkrk/marine/json/KANTO.json"));
        assertTrue(requested("static.example", "/img/wave/KANTO/"));
        assertFalse(requested("static.example", "/img/wind/"));
        Host.screenshot(a, "wave");

        // The time scale steps to the next slot: its time and image
        String firstTime = text(a, R.id.window_text);
        Object firstImage = bitmap(pic);
        a.findViewById(R.id.button_right).performClick();
        // The picture has changed once a different Bitmap object is shown; `!=` compares
        // references, not pixels, and the wait gives up after 10 s.
        Host.idleUntil(() -> bitmap(pic) != null && bitmap(pic) != firstImage, 10000);
        Host.idle(500);
        assertNotEquals(firstTime, text(a, R.id.window_text));
        assertNotNull(bitmap(pic));
        assertNotEquals(firstImage, bitmap(pic));

        // Wind: the wind frames of the same area, at the same slot
        StandInServer.clear();
        // The log was cleared just before, so the check below proves the wind frames were
        // requested by this switch.
        a.findViewById(R.id.button_wind).performClick();
        waitShown(a);
        assertTrue(requested("static.example", "/img/wind/KANTO/"));
        Host.screenshot(a, "wind");
        // Tapping the active mode again reloads nothing
        StandInServer.clear();
        a.findViewById(R.id.button_wind).performClick();
        Host.idle(500);
        // After the log was cleared, a second tap on the active mode made no request during the
        // 500 ms idle.
        assertTrue(StandInServer.requests().isEmpty());

        // The area controller: out to 全国 and back in to 関東
        a.findViewById(R.id.button_zoomout).performClick();
        // No request followed the last clear, so these JAPAN requests come from the zoom; the wind
        // path shows the mode stays wind across the area change.
        waitShown(a);
        assertEquals("波・風マップ（全国）", text(a, R.id.text_title));
        assertTrue(requested("marine.forecast.example", "/rkrk/marine/json/JAPAN.json"));
        assertTrue(requested("static.example", "/img/wind/JAPAN/"));
        a.findViewById(R.id.button_zoomin).performClick();
        waitShown(a);
        assertEquals("波・風マップ（関東）", text(a, R.id.text_title));
    }

    /**
     * Idles 300 ms, then waits up to 10 s until the progress view is GONE and the picture holds a
     * bitmap; a timeout fails the test.
     */
    private static void waitShown(Activity a) {
        Host.idle(300);
        assertTrue(Host.idleUntil(() -> a.findViewById(R.id.loading_progress).getVisibility() == View.GONE
                && bitmap(a.findViewById(R.id.image_pic)) != null, 10000));
    }

    private static Object bitmap(ImageView v) {
        // Any drawable that is not a BitmapDrawable gives null, and so does a missing one, since
        // instanceof is false for null.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean requested(String host, String pathStart) {
        // Matches the host exactly but the path only by prefix, so any frame under a directory
        // such as /img/wind/KANTO/ counts.
        return StandInServer.requests().stream().anyMatch(r -> r.host().equals(host) && r.path().startsWith(pathStart));
    }
}
