/*
 * Launches ActivityDebugMenu straight from an explicit intent, gathers its numbered buttons by
 * walking the view tree, clicks each one in turn and checks which activity class it starts. It
 * then opens five of the debug screens, checks one text on each and taps the first area in the
 * radar/satellite test list. The STARTS table drives the per-button check. Button 1 starts
 * nothing, and button 19 raises a dialog that is dismissed before the loop goes on. Each started
 * intent is taken off the application's shadow, so every check sees only what its own click
 * started.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The debug menu, which nothing starts, opened from its own intent, and the screens its buttons open. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugMenuTest {

    /** Button (by its XML onClick handler's number) → the screen it starts. */
    private static final Map<Integer, Class<?>> STARTS = Map.ofEntries(
            Map.entry(2, ActivityFcstWeekList.class), Map.entry(3, ActivitySample.class),
            Map.entry(4, ActivityDetailRadarSatellite.class), Map.entry(5, ActivityDetailRadarSatellite.class),
            Map.entry(6, ActivityDetailWxChart.class), Map.entry(7, ActivityDetailLivecam.class),
            Map.entry(8, ActivityQuakeTsunami.class), Map.entry(9, ActivityQuakeTsunami.class),
            Map.entry(10, ActivityGraph.class), Map.entry(11, ActivitySetting.class),
            Map.entry(12, ActivityTestRadSat.class), Map.entry(13, ActivityViewControl.class),
            Map.entry(14, ActivityPinpoint.class), Map.entry(15, ActivityFcst10m.class),
            Map.entry(16, ActivityFcst10mSend.class), Map.entry(17, ActivityCardDeck2.class),
            Map.entry(18, ActivityTelopCheck.class), Map.entry(20, ActivityTestLocation.class),
            Map.entry(21, ActivityAddCard2.class));

    @Test
    public void menuButtonsOpenTheirScreensAndTheDebugScreensShowTheirContent() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity menu = Host.launch(ActivityDebugMenu.class, new Intent(app, ActivityDebugMenu.class));
        Host.screenshot(menu, "debug-menu");
        Map<Integer, Button> buttons = new HashMap<>();
        collect(menu.getWindow().getDecorView(), buttons);
        // collect keys buttons by their leading number, so this expects the keys 1 to 21; a miss
        // here fails before the loop calls buttons.get(n) for each n up to 21.
        assertEquals(21, buttons.size());

        for (int n = 1; n <= 21; n++) {
            buttons.get(n).performClick();
            // getNextStartedActivity removes the intent it returns, so a leftover from one click
            // cannot shift the comparison made for the next button.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (n == 1) {
                assertNull(started);
            } else if (n == 19) {
                assertNull(started);
                // The dialog is dismissed so the menu has no open dialog during the taps that
                // follow.
                assertTrue(Host.texts(menu).contains("後で"));
                Host.shownDialog().dismiss();
            } else {
                // Class names are compared through the intent's component. Buttons 4 and 5, and
                // buttons 8 and 9, expect the same class, so the table does not tell those pairs
                // apart.
                assertEquals("button " + n, STARTS.get(n).getName(), started.getComponent().getClassName());
            }
        }
        // The loop already consumed every started intent, so assertShows clicks again and launches
        // what that second click starts; the radar/satellite screen is kept for the list tap
        // below.
        assertShows(buttons.get(3), "debug-sample", "サンプル");
        Activity radSat = assertShows(buttons.get(12), "debug-test-rad-sat", "関東 : KANTO");
        assertShows(buttons.get(13), "debug-view-control", "1");
        assertShows(buttons.get(18), "debug-telop-check", "てすとの天気予報");
        assertShows(buttons.get(20), "debug-test-location", "北海道(札幌市)");

        // A tap on an area of the radar/satellite list opens that area
        ListView left = radSat.findViewById(R.id.listview_left);
        // Passes the first visible child as the row for adapter position 0, with id 0.
        left.performItemClick(left.getChildAt(0), 0, 0);
        assertEquals(ActivityDetailRadarSatellite.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the button, launches the screen it started and checks that it shows the text. */
    private static Activity assertShows(Button button, String name, String text) throws Exception {
        button.performClick();
        // Launches the intent the click just queued; the one-second idle that follows lets the
        // screen fill its views before its texts are read.
        Activity screen = Host.launchNext();
        Host.idle(1000);
        List<String> texts = Host.texts(screen);
        // The failure message carries the screenshot name and every text found, so a miss shows
        // what was on screen.
        assertTrue(name + " " + texts, texts.contains(text));
        Host.screenshot(screen, name);
        return screen;
    }

    /** The menu's buttons by their number, the first word of their label. */
    private static void collect(View view, Map<Integer, Button> buttons) {
        // The pattern accepts a label made only of digits, or of digits followed by a space and
        // more text. For example, "12 radar" is stored under 12, while "12x" or a label with no
        // number is skipped. A later button with the same number replaces the earlier one.
        if (view instanceof Button && ((Button) view).getText().toString().matches("\\d+( .*)?")) {
            buttons.put(Integer.valueOf(((Button) view).getText().toString().split(" ")[0]), (Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }
}
