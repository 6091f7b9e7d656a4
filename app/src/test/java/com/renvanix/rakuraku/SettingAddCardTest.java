/*
 * Drives the add-card screens from Settings against StandInServer. openAddCard sets an account key
 * and opens the card list. row() taps a list row by title and returns the started screen once its
 * loading view is gone, or null when the tap opened a dialog instead. search() types a keyword and
 * waits for the request. The tests walk the type, region, prefecture and detail screens and
 * confirm in a dialog. They then check the cards saved in PreferenceDataManager and the requests
 * received, including the upload once the screens are unwound. The last test fills the list to
 * fifty and checks the refusal.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.view.CardBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.StandInServer;

/** Add a card from Settings. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingAddCardTest extends SettingTestBase {

    private Activity openAddCard() {
        // The key is set before Settings opens, and the card upload later sends it as akey.
        prof().setAkey("AKEY33");
        openSettings();
        // settings is the inherited field, read after openSettings has run.
        return clickAndLaunch(settings, settings.findViewById(R.id.add_card_button));
    }

    /** Taps the list row with this title; returns the screen it started, if any. */
    private static Activity row(Activity a, String title) {
        ListView list = a.findViewById(R.id.addcard_listview);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows match by equals against the adapter item, so the items must be the title
            // strings themselves.
            if (title.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                Host.idle(300);
                Activity next = Host.launchNext();
                // Null means the tap started no screen, as when it opens a confirm dialog; callers
                // check that with assertNull.
                if (next != null) {
                    // Waits up to five seconds for the new screen's loading view to go, without
                    // failing if it stays.
                    Host.idleUntil(() -> next.findViewById(R.id.addcard_loading).getVisibility() != android.view.View.VISIBLE, 5000);
                }
                return next;
            }
        }
        // The message lists the screen's texts so a failure shows which rows were there.
        throw new AssertionError("no row " + title + " in " + Host.texts(a));
    }

    private static void search(Activity a, String word) {
        EditText edit = a.findViewById(R.id.edit_keyword);
        // A click, new text, then Enter on key up, the way a keyboard would submit the word.
        edit.performClick();
        edit.setText(word);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Requires both the end of loading and a logged request, since loading may not have begun
        // at the first check.
        Host.idleUntil(() -> a.findViewById(R.id.addcard_loading).getVisibility() != android.view.View.VISIBLE
                && !StandInServer.requests().isEmpty(), 5000);
        Host.idle(300);
    }

    @Test
    public void pointCardIsChosenConfirmedSavedAndUploaded() throws Exception {
        // Starts from the default set, fifteen cards, as the count of sixteen after one addition
        // shows.
        defaultCards();
        Activity addCard = openAddCard();
        assertTrue(addCard instanceof ActivityAddCard2);
        Host.screenshot(addCard, "setting-addcard");
        Activity area = row(addCard, "天気予報");
        Host.screenshot(area, "setting-addcard-area");
        Activity pref = row(area, "関東");
        assertTrue(pref instanceof ActivityAddCardPrefecture);
        Host.screenshot(pref, "setting-addcard-prefecture");
        Activity detail = row(pref, "東京都");
        assertTrue(detail instanceof ActivityAddCardDetail);
        // The prefecture list request carries the code of the prefecture row tapped.
        assertEquals("TOKYO", StandInServer.requests().stream().filter(r -> r.path().equals("/smart/api_pref_city.cgi"))
                .findFirst().get().params().get("pref"));
        Host.screenshot(detail, "setting-addcard-detail");

        // The city row opens a confirm dialog instead of a screen, so row returns null.
        assertNull(row(detail, "八王子市"));
        assertTrue(Host.texts(detail).contains("八王子市の天気予報を追加しますか？"));
        Host.screenshot(detail, "setting-addcard-confirm");
        clickDialog(R.id.frame_positive);

        List<CardItem> cards = cards();
        // Fifteen defaults plus the new card, appended last at index 15.
        assertEquals(16, cards.size());
        CardItem added = cards.get(15);
        assertEquals(CardBaseView.CardType.FCST, added.getCardType());
        assertEquals("八王子市", added.getAreaName());
        assertEquals("35.6664", added.getLatitude());

        // finish_all unwinds the chain back to the card list, which uploads when it gets focus back
        returnResult(detail, pref);
        returnResult(pref, area);
        returnResult(area, addCard);
        // Only the screens above the card list close; the list stays open.
        assertFalse(addCard.isFinishing());
        // Cleared so the upload is the only submission in the log.
        StandInServer.clear();
        // Getting focus back is what makes the card list upload.
        addCard.onWindowFocusChanged(true);
        Host.idleUntil(() -> !sent("/rkrk/api_card_submit.cgi").isEmpty(), 3000);
        StandInServer.Request post = sent("/rkrk/api_card_submit.cgi").get(0);
        assertEquals("AKEY33", post.params().get("akey"));
        assertTrue(post.params().get("json").contains("八王子市"));
    }

    @Test
    public void freeWordSearchListsHitsOrSaysNone() throws Exception {
        Activity area = row(openAddCard(), "天気予報");
        search(area, "八王子");
        // The typed word reaches the server unchanged as the query parameter.
        assertEquals("八王子", sent("/s/pinpoint/search/api.cgi").get(0).params().get("query"));
        assertTrue(Host.texts(area).contains("東京都 八王子市"));
        Host.screenshot(area, "setting-addcard-search");
        // A search hit also asks for confirmation, so no screen is started.
        assertNull(row(area, "東京都 八王子市"));
        clickDialog(R.id.frame_positive);
        // No default cards were loaded in this test, so the added card is the first.
        assertEquals("東京都 八王子市", cards().get(0).getAreaName());

        StandInServer.clear();
        // Cleared first so search() waits for this request rather than the earlier one.
        search(area, "存在しない地名");
        assertTrue(Host.texts(area).contains("キーワード検索結果：なし"));
        Host.screenshot(area, "setting-addcard-search-none");
    }

    @Test
    public void currentLocationAddsAGpsCardOnce() throws Exception {
        Activity addCard = openAddCard();
        Activity area = row(addCard, "週間予報");
        area.findViewById(R.id.addcard_current_position_button).performClick();
        Host.idle(300);
        // Searches the joined text, since the place name appears inside the dialog's longer
        // sentence.
        assertTrue(Host.texts(area).toString().contains("現在地"));
        // The negative button saves nothing.
        clickDialog(R.id.frame_negative);
        assertTrue(cards().isEmpty());

        area.findViewById(R.id.addcard_current_position_button).performClick();
        Host.idle(300);
        clickDialog(R.id.frame_positive);
        CardItem gps = cards().get(0);
        assertTrue(gps.isUseGPS());
        assertEquals("現在地", gps.getAreaName());
        assertEquals(CardBaseView.CardType.FCST_WEEKLY, gps.getCardType());

        // Once a GPS card of this type exists, the current-location button is disabled when the
        // screen opens again.
        returnResult(area, addCard);
        Activity again = row(addCard, "週間予報");
        assertFalse(again.findViewById(R.id.addcard_current_position_button).isEnabled());
    }

    @Test
    public void detailListsOfTheOtherTypesComeFromTheStandIn() throws Exception {
        Activity addCard = openAddCard();
        // Three taps in a row: card type, region, prefecture.
        Activity golf = row(row(row(addCard, "ゴルフ場の天気"), "関東"), "東京都");
        assertEquals("TOKYO", sent("/rkrk/api_golf_list.cgi").get(0).params().get("pref"));
        assertTrue(Host.texts(golf).toString().contains("サンプルゴルフ場"));
        Activity marine = row(addCard, "マリン天気");
        // The fourth marine row, whatever its title, is enough to reach a detail list.
        Activity marineDetail = row(marine, ((ListView) marine.findViewById(R.id.addcard_listview)).getItemAtPosition(3).toString());
        assertFalse(sent("/rkrk/api_marine_list.cgi").isEmpty());
        assertTrue(((ListView) marineDetail.findViewById(R.id.addcard_listview)).getCount() > 2);
        Activity cams = row(row(row(addCard, "ライブカメラ"), "関東"), "東京都");
        // The live camera list is asked for by a lower-case area name, unlike the upper-case pref
        // code of the other lists.
        assertEquals("tokyo", sent("/ip/livecam_list_json.cgi").get(0).params().get("area"));
        assertTrue(((ListView) cams.findViewById(R.id.addcard_listview)).getCount() > 2);
        Host.screenshot(cams, "setting-addcard-livecam");
    }

    @Test
    public void fiftyCardsAreTheLimit() throws Exception {
        defaultCards();
        PreferenceDataManager manager = PreferenceDataManager.getInstance();
        // Copies the first card until fifty exist; the loop ends only because addCard accepts
        // copies of an existing card.
        while (cards().size() < 50) {
            manager.addCard(RuntimeEnvironment.getApplication(), cards().get(0));
        }
        Activity addCard = openAddCard();
        // At the limit, tapping a type row opens the limit dialog instead of the region screen.
        assertNull(row(addCard, "天気予報"));
        assertTrue(Host.texts(addCard).contains("カードの上限に達しました。既に追加されているカードを削除してから新しいカードを追加して下さい。"));
        Host.screenshot(addCard, "setting-addcard-limit");
        clickDialog(R.id.frame_positive);
        // Confirming the limit dialog adds nothing.
        assertEquals(50, cards().size());
    }
}
