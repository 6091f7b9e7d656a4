package com.renvanix.rakuraku;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renvanix.rakuraku.util.UtilProf;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the Setting*Test classes share: Settings opened from the deck's footer, behind the licence gate. */
abstract class SettingTestBase {

    protected Activity deck;
    protected ActivitySetting settings;

    /** The app's own preferences, holding only what the app stores there (akey, mail, charge type...). */
    protected static UtilProf prof() {
        return new UtilProf(RuntimeEnvironment.getApplication());
    }

    /** Launches the deck with the intent the splash leaves it with, clicks its footer and opens Settings. */
    protected ActivitySetting openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCardDeck2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("isValid", prof().isValidAccount());
        intent.putExtra("reason", (String) null);
        deck = Host.launch(ActivityCardDeck2.class, intent);
        Host.idle(1000);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        settings = (ActivitySetting) clickAndLaunch(deck, deck.findViewById(R.id.button_add));
        return settings;
    }

    /** Clicks a view, lets the posted handlers run and launches the activity the app started. */
    protected static Activity clickAndLaunch(Activity from, View view) {
        assertTrue(view.performClick());
        Host.idle(200);
        Activity next = Host.launchNext();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        Host.idle(300);
        return next;
    }

    /** Clicks one of the app's ButtonBack views, which take clicks on their inner button_bg. */
    protected static void back(Activity a, int buttonBackId) {
        assertTrue(a.findViewById(buttonBackId).findViewById(R.id.button_bg).performClick());
        Host.idle(300);
    }

    /** Hands a finished activity's result to the activity that started it, as the system does. */
    protected static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.idle(200);
    }

    /** The cards of preference.txt as the app reads them. */
    protected static java.util.List<com.renvanix.rakuraku.preference.CardItem> cards() {
        return com.renvanix.rakuraku.preference.PreferenceDataManager.getInstance().getPreferenceList(RuntimeEnvironment.getApplication());
    }

    /** The default card set the splash writes on a first start. */
    protected static void defaultCards() {
        com.renvanix.rakuraku.preference.PreferenceDataManager.getInstance().setDefaultCardSet(RuntimeEnvironment.getApplication(), false);
    }

    /** Clicks a button of the app's own dialog on top (frame_positive / frame_negative) and lets its posted listener run. */
    protected static void clickDialog(int frameId) {
        assertTrue(Host.shownDialog().findViewById(frameId).performClick());
        Host.idle(300);
    }

    /** The requests the app sent to one path. */
    protected static java.util.List<StandInServer.Request> sent(String path) {
        return StandInServer.requests().stream().filter(r -> r.path().equals(path)).toList();
    }

    @Before
    public void startHost() throws Exception {
        Host.start();
        StandInServer.clear();
    }

    @After
    public void stillBehindTheGate() {
        assertFalse(prof().isValidAccount());
    }
}
