/*
 * Exercises the card deck end to end under Robolectric against StandInServer. startDeck walks a
 * first run from ActivitySplash through two dialogs and permission grants to ActivityCardDeck2,
 * after freshProcess has replaced the app's singletons with new instances. The static helpers here
 * are shared with CardDeckGpsTest and CardDeckInfoTest. The tests cover cards filled from their
 * endpoints, a failing endpoint marking only the cards that read it, a pull that reloads the deck,
 * a reload after a detail screen times out, and the paywall over the deck for an unpaid account.
 * The standin.fail system property names the failing path, and endpointsBack clears it after each
 * test.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.renvanix.rakuraku.carddeck.CardDeckListView;
import com.renvanix.rakuraku.carddeck.CommonCardData;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.loader.Fcst10mDataLoader;
import com.renvanix.rakuraku.loader.FcstDataLoader;
import com.renvanix.rakuraku.loader.LivecamDataLoader2;
import com.renvanix.rakuraku.loader.MarineDataLoader;
import com.renvanix.rakuraku.loader.MountainDataLoader;
import com.renvanix.rakuraku.loader.ObsDataLoader2;
import com.renvanix.rakuraku.loader.QuakeDataLoader;
import com.renvanix.rakuraku.loader.RadarDataLoader;
import com.renvanix.rakuraku.loader.SatelliteDataLoader;
import com.renvanix.rakuraku.loader.TsunamiDataLoader;
import com.renvanix.rakuraku.loader.TyphoonDataLoader;
import com.renvanix.rakuraku.loader.WaveAndWindDataLoader;
import com.renvanix.rakuraku.loader.WxchartDataLoader;
import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.pulltorefresh.PullToRefreshView;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.view.CardBaseView.CardType;
import com.renvanix.rakuraku.view.CardGolfView;
import com.renvanix.rakuraku.view.CardView;
import com.renvanix.rakuraku.view.LocationMarkerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import standin.StandInServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardDeckTest {

    /**
     * The forecast, weekly and golf cards all read this endpoint, which the failing test below
     * also uses as the path to fail.
     */
    private static final String FCST_PATH = "/smart/api_wxfcst_severesnow_mul.cgi";

    @After
    public void endpointsBack() {
        System.clearProperty("standin.fail");
    }

    /** A new process: the app's singletons (GPS, loaders) start empty, as they do when a phone starts the app. */
    static void freshProcess() throws Exception {
        // Each class needs a no-argument constructor, private or not, or getDeclaredConstructor
        // throws NoSuchMethodException.
        for (Class<?> type : new Class<?>[] {GpsLocation.class, QuakeDataLoader.class, TsunamiDataLoader.class, WxchartDataLoader.class,
                TyphoonDataLoader.class, LivecamDataLoader2.class, RadarDataLoader.class, SatelliteDataLoader.class, WaveAndWindDataLoader.class,
                FcstDataLoader.class, Fcst10mDataLoader.class, ObsDataLoader2.class, MarineDataLoader.class, MountainDataLoader.class}) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (Field field : type.getDeclaredFields()) {
                // Only static fields typed as their own class are replaced, each with a new
                // instance, so no state from an earlier test in the same JVM reaches the next one.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, constructor.newInstance());
                }
            }
        }
    }

    /** Splash, privacy agreement and permissions as on a first run, up to the deck (the server must be started). */
    static ActivityCardDeck2 startDeck() throws Exception {
        freshProcess();
        Activity splash = Host.launch(ActivitySplash.class, null);
        Host.idle(500);
        ((AlertDialog) Host.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        ((AlertDialog) Host.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        Host.grantRequestedPermissions(splash);
        // Allows up to 15000 ms for the deck to become the next started activity; started() skips
        // the permission screen's intent on the way.
        assertTrue(Host.idleUntil(() -> started(ActivityCardDeck2.class), 15000));
        return (ActivityCardDeck2) Host.launchNext();
    }

    /** Whether the next activity the app started is of this class; drops the system's permission screen. */
    static boolean started(Class<?> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = app.peekNextStartedActivity();
        // An intent with no component is implicit, like the system permission request, and is
        // popped so the peek reaches the app's own activities.
        while (next != null && next.getComponent() == null) {
            app.getNextStartedActivity();
            next = app.peekNextStartedActivity();
        }
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    /** The intent the action starts (after the 200 ms press animation), or null. */
    static Intent startedBy(Runnable action) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing first makes the returned intent one that this action started, not a leftover.
        app.clearNextStartedActivities();
        action.run();
        // The 1500 ms wait covers the 200 ms press animation, and if nothing starts,
        // getNextStartedActivity returns null.
        Host.idleUntil(() -> app.peekNextStartedActivity() != null, 1500);
        return app.getNextStartedActivity();
    }

    static CardDeckListView list(Activity deck) {
        // The list is the refreshable view inside the PullToRefreshView.
        return (CardDeckListView) ((PullToRefreshView) deck.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    static List<CardView> cards(Activity deck) {
        CardDeckListView list = list(deck);
        List<CardView> cards = new ArrayList<>();
        // Only laid-out CardView children are counted, so the header row is skipped and cards
        // scrolled off screen are missed, which is why tall screen qualifiers are used.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof CardView) cards.add((CardView) list.getChildAt(i));
        }
        return cards;
    }

    /** Every card on screen drawn: no spinner left. */
    static boolean drawn(Activity deck) {
        List<CardView> cards = cards(deck);
        // An empty deck counts as not drawn, so a wait on drawn cannot pass before any card
        // exists.
        return !cards.isEmpty() && cards.stream().allMatch(c -> c.findViewById(R.id.loading_progress).getVisibility() != View.VISIBLE);
    }

    static String message(CardView card) {
        View panel = card.findViewById(R.id.text_msg_panel);
        // Returns the panel's text while it is visible and null otherwise, which is the state
        // checked as "no panel".
        return panel.getVisibility() == View.VISIBLE ? ((android.widget.TextView) panel).getText().toString() : null;
    }

    /** Taps the card at this data index as the list does (row 0 is the header). */
    static Intent tap(Activity deck, int index) {
        CardDeckListView list = list(deck);
        // The header takes list position 0, so data index 1 is position 2. The child is found
        // relative to the first visible position: with 0 visible first, getChildAt(2).
        int position = index + 1;
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // performItemClick goes through the list's own item click handling, with the row's id.
        return startedBy(() -> list.performItemClick(row, position, list.getItemIdAtPosition(position)));
    }

    static Set<String> requestedPaths() {
        // A set of paths ignores parameters and repeated requests, so it answers only which
        // endpoints were asked.
        return StandInServer.requests().stream().map(StandInServer.Request::path).collect(Collectors.toSet());
    }

    @Test
    @Config(qualifiers = "w360dp-h4800dp")
    public void deckShowsEachSavedCardFilledFromItsEndpoint() throws Exception {
        Host.start();
        ActivityCardDeck2 deck = startDeck();
        // 16 cards means the info card plus the 15 saved ones checked below.
        assertTrue(Host.idleUntil(() -> drawn(deck) && cards(deck).size() == 16, 20000));
        // The extra idle lets late requests and bitmaps arrive before the checks.
        Host.idle(1500);

        // the info card, then one card per saved card, in the saved order
        CardDeckListView list = list(deck);
        List<CardItem> saved = PreferenceDataManager.getInstance().getPreferenceList(deck);
        assertEquals(15, saved.size());
        assertEquals(CardType.INFO, list.getCommonCardData(0).getCardType());
        for (int i = 0; i < saved.size(); i++) {
            assertEquals(saved.get(i).getCardType(), list.getCommonCardData(i + 1).getCardType());
        }
        // Nothing follows the last saved card, so the deck adds no extra data rows.
        assertNull(list.getCommonCardData(saved.size() + 1));

        // each loader asked its endpoint
        Set<String> paths = requestedPaths();
        for (String path : new String[] {FCST_PATH, "/smart/fcst10m/ap_fcst10m_mul.cgi", "/rkrk/obs.cgi",
                "/rkrk/api_marine_fcst.cgi", "/rkrk/api_mountain_fcst.cgi", "/s/radar/echo/KANTO/index.json",
                "/s/satellite/cloud/JAPAN/index.json", "/rkrk/marine/json/KANTO.json", "/rkrk/livecam/api_camid2host.json",
                "/livecam610/livecam/api.cgi", "/rkrk/quake/json/quake.json", "/rkrk/tsunami/json/tsunami.json",
                "/rkrk/story/wxchart.cgi", "/s/typhoon/cgi/typhoon_json_rkrk.fcgi", "/rkrk/api_info_status.cgi"}) {
            assertTrue(path, paths.contains(path));
        }

        // every card shows its data, no panel; picture cards hold the frame the server drew
        for (CardView card : cards(deck)) {
            assertNull(card.getCardType() + " " + message(card), message(card));
        }
        for (int i = 1; i <= saved.size(); i++) {
            CommonCardData data = list.getCommonCardData(i);
            // Only these picture card types must hold a bitmap; the others are not checked.
            switch (data.getCardType()) {
                case FCST: case RADAR: case SATELLITE: case WAVE_WIND: case LIVECAM: case MOUNTAIN:
                case QUAKE: case TSUNAMI: case WXCHART: case TYPHOON:
                    assertNotNull(data.getCardType().toString(), data.getBmp());
                    break;
                default:
                    break;
            }
        }
        List<String> texts = Host.texts(deck);
        for (String text : new String[] {"東京の天気予報", "東京の10分天気", "東京の週間予報", "東京の実況", "雨雲レーダー（関東）",
                "衛星雲画像（日本）", "波・風マップ（関東）", "横浜", "東京ゴルフ場", "富士山", "3776m", "地震情報 千葉県東方沖", "台風12号", "津波情報"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        Host.screenshot(deck, "CardDeckTest-deck");

        // a tap opens the card's detail screen with the intent IntentCardDeck builds, and counts the open
        StandInServer.clear();
        // The clear above makes the count request awaited below one that this tap sent.
        CommonCardData fcst = list.getCommonCardData(1);
        Intent intent = tap(deck, 1);
        // A saved point is built with auto_loc false, unlike a current-location card.
        Intent expected = new IntentCardDeck().create(deck, CardType.FCST, fcst.getKey(), fcst.getTitle(), false);
        assertTrue(intent.filterEquals(expected));
        assertEquals(fcst.getKey(), intent.getStringExtra("keylatlon"));
        assertEquals("東京", intent.getStringExtra("title"));
        assertFalse(intent.getBooleanExtra("auto_loc", true));
        // The open is counted with ct=fcst; the wait allows up to 3000 ms.
        assertTrue(Host.idleUntil(() -> StandInServer.requests().stream().anyMatch(r -> r.path().equals("/count/count.fcgi")
                && "fcst".equals(r.params().get("ct"))), 3000));

        // a picture card opens its screen too
        deck.onWindowFocusChanged(false);
        // A focus toggle and a fresh wait for 16 drawn cards come before each further tap.
        deck.onWindowFocusChanged(true);
        assertTrue(Host.idleUntil(() -> drawn(deck) && cards(deck).size() == 16, 20000));
        // Data index 14 is the quake card, which opens with qt_mode 0.
        Intent quake = tap(deck, 14);
        assertTrue(quake.filterEquals(new IntentCardDeck().createQuake(deck)));
        assertEquals(0, quake.getIntExtra("qt_mode", -1));

        // the footer opens the settings
        deck.onWindowFocusChanged(false);
        deck.onWindowFocusChanged(true);
        Intent settings = startedBy(() -> deck.findViewById(R.id.button_add).performClick());
        assertEquals(ActivitySetting.class.getName(), settings.getComponent().getClassName());
        // The flag is tested by bitmask, since other flags may also be set.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    /** A card's parts given what a server leaves out: no wind direction, a point it could not place, a map not laid out yet. */
    @Test
    public void cardPartsTakeWhatTheServerLeavesOut() throws Exception {
        // A bare Activity only supplies a context for inflating and building the views.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CardGolfView golf = LayoutInflater.from(host).inflate(R.layout.card_view, null).findViewById(R.id.card_golf_view);
        golf.initCardFcstView(400);
        golf.setWind(null, "3");
        // Null and empty wind directions must not throw; that is the whole check.
        golf.setWind("", "3");

        LocationMarkerView marker = new LocationMarkerView(host);
        // The marker is never attached or laid out, and moveMarker leaves it INVISIBLE instead of
        // placing it.
        marker.moveMarker("JAPAN", "35.6895", "139.6917", 540, 540, true, 0);
        assertEquals(View.INVISIBLE, marker.getVisibility());

        // {} is the 10-minute answer for a point the server could not place; the card after it still fills
        Fcst10mDataLoader loader = Fcst10mDataLoader.getInstance();
        // The answers pair with the ll list in order: {} goes with 35/139 and the filled entry
        // with 36/140, which still parses without an error flag.
        loader.parseJson("[{},{\"msec\":0,\"fcst\":[{\"fcst\":\"100\",\"mmph\":\"0\",\"fstr\":\"晴れ\"}]}]", false,
                "http://forecast.example/smart/fcst10m/ap_fcst10m_mul.cgi?ll=35/139,36/140");
        assertFalse(loader.isError());
        assertEquals(1, loader.getFcst10mDataList("36/140").size());
    }

    @Test
    @Config(qualifiers = "w360dp-h4800dp")
    public void failingEndpointShowsErrorPanelAndPullReloads() throws Exception {
        Host.start();
        // The property is set before startDeck, so the first load already fails.
        System.setProperty("standin.fail", FCST_PATH);
        ActivityCardDeck2 deck = startDeck();
        assertTrue(Host.idleUntil(() -> drawn(deck) && cards(deck).size() == 16, 20000));
        Host.idle(1000);

        // forecast, weekly and golf cards read the failing forecast endpoint; the others load
        List<String> failed = new ArrayList<>();
        for (CardView card : cards(deck)) {
            String msg = message(card);
            if (msg != null) {
                assertEquals(deck.getString(R.string.load_error), msg);
                failed.add(card.getCardType().toString());
            }
        }
        // The list follows the cards' on-screen order and must match exactly, so any other card
        // with a panel fails the test.
        assertEquals(List.of("FCST", "FCST_WEEKLY", "GOLF"), failed);
        Host.screenshot(deck, "CardDeckTest-load-error");
        // a card without data opens nothing
        assertNull(tap(deck, 1));

        // the endpoint is back: pulling the list down reloads every card
        System.clearProperty("standin.fail");
        StandInServer.clear();
        // A real touch drag, not a call, triggers the reload, as a user's pull would.
        pullDown(deck);
        assertTrue(Host.idleUntil(() -> cards(deck).stream().allMatch(c -> message(c) == null) && drawn(deck), 20000));
        Set<String> paths = requestedPaths();
        assertTrue(paths.contains(FCST_PATH));
        assertTrue(paths.contains("/rkrk/obs.cgi"));
        // Some reload request carries ct=hippari, which marks the pull as its cause.
        assertTrue(StandInServer.requests().stream().anyMatch(r -> "hippari".equals(r.params().get("ct"))));
        assertTrue(Host.texts(deck).contains("東京の天気予報"));
    }

    @Test
    public void deckReloadsWhenADetailScreenTimedOut() throws Exception {
        Host.start();
        ActivityCardDeck2 deck = startDeck();
        assertTrue(Host.idleUntil(() -> drawn(deck), 20000));

        // a detail screen that timed out hands back timeout=true: the deck reloads its cards
        Intent detail = tap(deck, 1);
        StandInServer.clear();
        // Delivers the detail screen's result, with timeout=true, as if that screen had returned
        // it.
        shadowOf(deck).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("timeout", true));
        // The forecast path appearing again after the clear shows that the deck reloaded.
        assertTrue(Host.idleUntil(() -> requestedPaths().contains(FCST_PATH), 5000));
    }

    /** A finger pulls the deck's list down from its top and lets go. */
    static void pullDown(Activity deck) {
        PullToRefreshView view = deck.findViewById(R.id.pull_refresh_list);
        // All event times are offsets from one uptimeMillis base: moves at 20 ms steps and the
        // release at 200 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // A downward drag from 40 px to 700 px, 660 px in all; the idle after each move lets the
        // view see time pass.
        float[] ys = {40, 80, 200, 400, 700};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
            Host.idle(20);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
    }

    @Test
    public void unpaidAccountSeesPaywallOverDeck() throws Exception {
        Host.start();
        ActivityCardDeck2 deck = startDeck();
        assertFalse(new UtilProf(deck).isValidAccount());

        // the deck loads for everyone, then puts the first-time dialog over itself
        ShadowActivity.IntentForResult paywall = shadowOf(deck).getNextStartedActivityForResult();
        assertEquals(ActivityFirstTimeDialog.class.getName(), paywall.intent.getComponent().getClassName());
        assertTrue(Host.idleUntil(() -> drawn(deck), 20000));
        Host.idle(1000);
        assertTrue(Host.texts(deck).contains("東京の天気予報"));
        // started() also drops any permission intents queued before the dialog.
        assertTrue(started(ActivityFirstTimeDialog.class));
        ActivityFirstTimeDialog dialog = (ActivityFirstTimeDialog) Host.launchNext();
        // Exactly these two buttons and no other text.
        assertEquals(List.of("登録して今すぐ使う", "ID/PWでログインする"), Host.texts(dialog));
        screenshotOver(deck, dialog, "CardDeckTest-paywall");

        // the usage counter was told of the start
        assertTrue(StandInServer.requests().stream().anyMatch(r -> r.path().equals("/count/count.fcgi")
                && "startup".equals(r.params().get("ct")) && "GOOG".equals(r.params().get("car"))));

        // Back does not close it
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is sent as a down/up pair, and the dialog stays open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isFinishing());

        // logging in with ID and password
        Intent login = startedBy(() -> dialog.findViewById(R.id.login).performClick());
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLogin", false));
        // Login leaves the dialog open; buying, below, finishes it.
        assertFalse(dialog.isFinishing());

        // buying, which leaves the dialog
        Intent buy = startedBy(() -> dialog.findViewById(R.id.buy_ticket).performClick());
        assertEquals(ActivityBillingPop.class.getName(), buy.getComponent().getClassName());
        // billft tells ActivityBillingPop it came from the first-time dialog.
        assertEquals("billft", buy.getStringExtra("from"));
        assertTrue(dialog.isFinishing());
    }

    /** The deck, dimmed, with the dialog activity's window centred over it. */
    static void screenshotOver(Activity under, Activity over, String name) throws Exception {
        View back = under.getWindow().getDecorView();
        View top = over.getWindow().getDecorView();
        // The bitmap takes the deck's decor view size, and the dialog is drawn within it.
        Bitmap bitmap = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        back.draw(canvas);
        // Alpha 0x99 is 153/255, about 60% black over the deck.
        canvas.drawColor(Color.argb(0x99, 0, 0, 0));
        // Centres the dialog: a 360 px deck with a 300 px dialog shifts it (360 - 300) / 2 = 30
        // px.
        canvas.translate((back.getWidth() - top.getWidth()) / 2f, (back.getHeight() - top.getHeight()) / 2f);
        top.draw(canvas);
        Host.save(bitmap, name);
    }
}
