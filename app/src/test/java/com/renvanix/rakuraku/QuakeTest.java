/*
 * Walks the quake flow against StandInServer. The shared QuakeDataLoader is cleared and loaded
 * first, and the quake screen is launched from the deck's intent. From there the detail screen,
 * the list screen and one row's detail are opened in turn with Host.launchNext. Each screen is
 * checked against the loaded QuakeData, and its image or texts are awaited with idleUntil before
 * they are read. Two recursive helpers search the view tree: one finds a TextView with the exact
 * text, and the other clicks the nearest clickable view holding that text.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.rakuraku.loader.QuakeDataLoader;
import com.renvanix.rakuraku.loader.data.QuakeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.StandInServer;

/** The latest quake (ActivityQuakeTsunami mode 0), its detail and the quake list. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuakeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void latestQuakeMoreDetailListAndRow() throws Exception {
        Host.start();
        QuakeDataLoader loader = QuakeDataLoader.getInstance();
        // The quake card's data, loaded as the deck loads it; the deck opens the card only then
        loader.clear();
        loader.start(app, null);
        assertTrue(Host.idleUntil(() -> loader.parseIsValid() && loader.getLatestImage() != null, 10000));
        List<QuakeData> quakes = loader.getQuakeData();
        // The served data must hold at least two quakes; get(1) throws otherwise.
        QuakeData latest = quakes.get(0), older = quakes.get(1);

        Activity qt = Host.launch(ActivityQuakeTsunami.class, new IntentCardDeck().createQuake(app));
        // The wait's result is not asserted; a missing image makes the drawable check two lines
        // down fail instead.
        Host.idleUntil(() -> ((ImageView) qt.findViewById(R.id.qt_image)).getDrawable() != null, 10000);
        List<String> texts = Host.texts(qt);
        assertTrue(texts.contains(latest.getSpot()) && texts.contains(latest.getMaxclass()) && texts.contains(latest.getSpotmag()));
        // The screen is expected to show the image the loader already holds.
        assertEquals(loader.getLatestImage(), ((BitmapDrawable) ((ImageView) qt.findViewById(R.id.qt_image)).getDrawable()).getBitmap());
        // Gives running animations time to finish before the screenshot.
        Host.idle(700);
        Host.screenshot(qt, "quake");

        // "詳細": the latest quake with its intensity points
        qt.findViewById(R.id.button_more_detail).performClick();
        Activity detail = Host.launchNext();
        assertEquals(ActivityDetailQuake.class, detail.getClass());
        assertEquals(latest.getId(), detail.getIntent().getStringExtra("quake_id"));
        Host.idleUntil(() -> ((ImageView) detail.findViewById(R.id.quake_image)).getDrawable() != null, 10000);
        assertTrue(Host.texts(detail).contains(latest.getQuakePointDataList().get(0).getPoint()));
        Host.idle(700);
        Host.screenshot(detail, "quake-detail");

        // Back on the quake screen: "過去の地震一覧", one row a quake; a row opens that quake
        qt.onWindowFocusChanged(true);
        qt.findViewById(R.id.btn_quake_01).performClick();
        Host.idle(300);
        Activity list = Host.launchNext();
        assertEquals(ActivityQuakeList.class, list.getClass());
        Host.idleUntil(() -> Host.texts(list).contains(older.getSpot()), 10000);
        for (QuakeData q : quakes) assertTrue(Host.texts(list).contains(q.getSpot()));
        // Intensity 5 or more in red
        QuakeData strong = quakes.stream().filter(q -> !q.getMaxrank().isEmpty() && Integer.parseInt(q.getMaxrank()) >= 5).findFirst().get();
        assertEquals(Color.RED, findText(list.getWindow().getDecorView(), strong.getMaxclass()).getCurrentTextColor());
        assertNotEquals(Color.RED, findText(list.getWindow().getDecorView(), latest.getMaxclass()).getCurrentTextColor());
        Host.screenshot(list, "quake-list");

        // Cleared so the row detail's image request can be found on its own.
        StandInServer.clear();
        clickRow(list.getWindow().getDecorView(), older.getSpot());
        Activity row = Host.launchNext();
        assertEquals(older.getId(), row.getIntent().getStringExtra("quake_id"));
        Host.idleUntil(() -> ((ImageView) row.findViewById(R.id.quake_image)).getDrawable() != null, 10000);
        assertTrue(Host.texts(row).contains(older.getSpot()));
        // The request path must end the quake's image URL, which shows that the row's screen
        // fetched that quake's own image.
        assertTrue(StandInServer.requests().stream().anyMatch(r -> older.getImgsrc().endsWith(r.path())));
        assertNotNull(((ImageView) row.findViewById(R.id.quake_image)).getDrawable());
        Host.idle(700);
        Host.screenshot(row, "quake-row");
    }

    private static TextView findText(View v, String text) {
        // Searches depth first in child order and returns the first match, or null when nothing
        // matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the clickable row that shows the text. */
    private static boolean clickRow(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // Climbs from the matching text through its parents until one has a click listener,
            // and stops past the root, whose parent is not a View.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                // Returning the click's result lets the outer search stop at the first row
                // clicked.
                if (p.hasOnClickListeners()) return p.performClick();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickRow(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
