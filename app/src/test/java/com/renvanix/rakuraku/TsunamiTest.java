/*
 * Loads the tsunami bulletin through the shared TsunamiDataLoader singleton, then opens
 * ActivityQuakeTsunami from the deck's tsunami intent and checks its four category buttons against
 * the loaded data. The loader must be cleared and must finish parsing with an image before the
 * screen is launched, since the screen reads the same singleton. Each button's enabled state must
 * match whether its body list is empty, and each enabled one must start ActivityDetailTsunamiList
 * showing the title and body of every area in its list.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.renvanix.rakuraku.loader.TsunamiDataLoader;
import com.renvanix.rakuraku.loader.data.TsunamiData;
import com.renvanix.rakuraku.loader.data.TsunamiPointData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The tsunami bulletin (ActivityQuakeTsunami mode 1) and its area lists. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TsunamiTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void categoryButtonsOpenTheirAreaListsAndEmptyOnesAreDisabled() throws Exception {
        Host.start();
        TsunamiDataLoader loader = TsunamiDataLoader.getInstance();
        // The tsunami card's data, loaded as the deck loads it; the deck opens the card only then
        loader.clear();
        loader.start(app, null);
        // No listener is passed to start, so completion is polled: parseIsValid and the latest
        // image must both hold within 10000 ms, or the assertTrue fails the test.
        assertTrue(Host.idleUntil(() -> loader.parseIsValid() && loader.getLatestImage() != null, 10000));
        TsunamiData data = loader.getTsunamiData();

        Activity qt = Host.launch(ActivityQuakeTsunami.class, new IntentCardDeck().createTsunami(app));
        Host.idleUntil(() -> ((ImageView) qt.findViewById(R.id.qt_image)).getDrawable() != null, 10000);
        assertTrue(Host.texts(qt).contains("津波情報"));
        Host.idle(700);
        Host.screenshot(qt, "tsunami");

        // 予想される津波の高さ and 津波の到達予想時刻 hold areas; 観測 lists of the stand-in are empty
        int[] buttons = {R.id.btn_tsunami_01, R.id.btn_tsunami_02, R.id.btn_tsunami_03, R.id.btn_tsunami_04};
        // Indexed like buttons, so index type pairs button 01 with yoho, 02 with yoso, 03 with
        // time and 04 with obs, and the same index is the tsunami_detail_type extra checked below.
        List<?>[] bodies = {data.getYoho_body(), data.getYoso_body(), data.getTime_body(), data.getObs_body()};
        for (int type = 0; type < 4; type++) {
            View button = qt.findViewById(buttons[type]);
            // A null list counts as empty, so it must leave the button disabled.
            boolean empty = bodies[type] == null || bodies[type].isEmpty();
            assertEquals(!empty, button.isEnabled());
            // Disabled buttons are tapped too, so the test can show that a tap on them starts no
            // screen.
            Host.tap(button);
            Activity list = Host.launchNext();
            if (empty) {
                assertNull("a disabled category opens nothing", list);
                continue;
            }
            assertEquals(ActivityDetailTsunamiList.class, list.getClass());
            assertEquals(type, list.getIntent().getIntExtra("tsunami_detail_type", -1));
            // Waiting for the last area's title means the list has filled before every area is
            // checked.
            TsunamiPointData last = (TsunamiPointData) bodies[type].get(bodies[type].size() - 1);
            Host.idleUntil(() -> Host.texts(list).contains(last.getTitle()), 5000);
            List<String> texts = Host.texts(list);
            for (Object o : bodies[type]) {
                TsunamiPointData area = (TsunamiPointData) o;
                assertTrue(texts.toString(), texts.contains(area.getTitle()) && texts.contains(area.getBody()));
            }
            Host.screenshot(list, "tsunami-list" + (type + 1));
            // Gives the bulletin screen window focus again before the next category is tapped.
            qt.onWindowFocusChanged(true);
        }
        assertFalse(data.yohoIsEmpty());
    }
}
