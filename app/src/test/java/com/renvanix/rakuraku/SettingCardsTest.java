/*
 * Drives the card-reorder and card-delete screens that Settings opens. It then checks the stored
 * card list, the visible rows and the JSON the app uploads when the screen loses focus. Each test
 * seeds the default cards and an akey through open, launches the child screen, acts on it with
 * touches or clicks, and compares titles() before and after. uploadedOnFocusChange is always the
 * last step: it clears the recorded requests and returns the first card_submit JSON sent after the
 * focus loss.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Reorder cards by drag, and delete a card after its confirm dialog. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingCardsTest extends SettingTestBase {

    /**
     * Reads the stored cards afresh on each call, so a before list stays a snapshot while a later
     * call shows the saved order.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (CardItem card : cards()) titles.add(card.getTitle());
        return titles;
    }

    /** The uploaded card list, after the screen loses focus as when it closes. */
    private static String uploadedOnFocusChange(Activity a) {
        // Clearing first makes get(0) below the request caused by this focus loss, not one left
        // from an earlier step.
        StandInServer.clear();
        a.onWindowFocusChanged(false);
        Host.idleUntil(() -> !sent("/rkrk/api_card_submit.cgi").isEmpty(), 3000);
        assertEquals("AKEY34", sent("/rkrk/api_card_submit.cgi").get(0).params().get("akey"));
        return sent("/rkrk/api_card_submit.cgi").get(0).params().get("json");
    }

    /**
     * The default set gives a known card list of 15 cards, and the akey is the one the upload must
     * carry.
     */
    private Activity open(int button) {
        defaultCards();
        prof().setAkey("AKEY34");
        openSettings();
        return clickAndLaunch(settings, settings.findViewById(button));
    }

    private static void touch(View v, long down, int action, float x, float y) {
        // Every event shares the same down time, so the list sees down, moves and up as one
        // gesture; each event's own time is 100 ms after it.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, action, x, y, 0));
        Host.idle(50);
    }

    @Test
    public void dragMovesACardAndTheNewOrderIsSavedAndUploaded() throws Exception {
        Activity preference = open(R.id.sort_card_button);
        assertTrue(preference instanceof ActivityPreference);
        Host.screenshot(preference, "setting-reorder");
        List<String> before = titles();

        DragListView list = preference.findViewById(R.id.preferenceList);
        // Child 0 is not a card row: child 1 shows the first card, as the text check after the
        // drop confirms.
        View first = list.getChildAt(1), second = list.getChildAt(2);
        float x = list.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        Thread.sleep(250); // a long press starts the drag
        touch(list, down, MotionEvent.ACTION_MOVE, x, y);
        // the drop row is looked up one row height (getHeightOfRow) above the finger
        float drop = second.getTop() + second.getHeight() / 2f + list.getHeightOfRow();
        touch(list, down, MotionEvent.ACTION_MOVE, x, drop);
        Host.screenshot(preference, "setting-reorder-drag");
        touch(list, down, MotionEvent.ACTION_UP, x, drop);

        List<String> after = titles();
        // The first card moves to third place, so A, B, C, D becomes B, C, A, D, and everything
        // from D on is unchanged.
        assertEquals(List.of(before.get(1), before.get(2), before.get(0)), after.subList(0, 3));
        assertEquals(before.subList(3, before.size()), after.subList(3, after.size()));
        assertEquals(before.get(1), ((TextView) list.getChildAt(1).findViewById(R.id.preference_row_text)).getText().toString());

        String json = uploadedOnFocusChange(preference);
        // The JSON follows the new order, so fcst10min must now come before pinpoint.
        assertTrue(json.indexOf("fcst10min") < json.indexOf("pinpoint"));
    }

    private static View row(Activity a, String title) {
        ListView list = a.findViewById(R.id.removecard_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.addcard_row_text);
            // Returns the row's button_frame, the view that takes the delete click, not the row
            // itself.
            if (text != null && title.equals(text.getText().toString())) return list.getChildAt(i).findViewById(R.id.button_frame);
        }
        throw new AssertionError("no row " + title + " in " + Host.texts(a));
    }

    @Test
    public void cardIsDeletedOnlyAfterItsConfirmDialog() throws Exception {
        Activity remove = open(R.id.delete_card_button);
        assertTrue(remove instanceof ActivityRemoveCard);
        Host.screenshot(remove, "setting-remove");
        String title = titles().get(2);

        row(remove, title).performClick();
        Host.idle(300);
        assertTrue(Host.texts(remove).contains(title + "を削除しますか？"));
        Host.screenshot(remove, "setting-remove-confirm");
        clickDialog(R.id.frame_negative);
        // Cancelling leaves all 15 default cards stored.
        assertEquals(15, cards().size());

        row(remove, title).performClick();
        Host.idle(300);
        clickDialog(R.id.frame_positive);
        assertEquals(14, cards().size());
        assertFalse(titles().contains(title));
        assertFalse(Host.texts(remove).contains(title));

        String json = uploadedOnFocusChange(remove);
        // The quotes match only the whole JSON string, so a longer type name that contains
        // fcst10days could not make this pass or fail by accident.
        assertFalse(json.contains("\"fcst10days\""));
    }
}
