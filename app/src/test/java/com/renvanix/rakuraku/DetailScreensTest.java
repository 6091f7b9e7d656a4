/*
 * Opens each detail screen the card deck starts (pinpoint, weekly, golf, observation graph,
 * 10-minute forecast and report, marine, mountain) by tapping the deck's card of a CardType. Each
 * test then compares what the screen shows with what the matching loader singleton holds for the
 * intent's keylatlon extra. deck saves the default card set and launchDeck drains the activities
 * the deck starts at once, so open's check for a started activity sees only the card's screen.
 * Several checks index into the list Host.texts returns, so they depend on the screen's layout
 * order. Epoch-second strings are turned into Tokyo times through jst. The loaders and GpsLocation
 * are singletons shared across tests, which is why the 10-minute tests set up their option state
 * explicitly.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.renvanix.rakuraku.carddeck.CardDeckListView;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.loader.Fcst10mDataLoader;
import com.renvanix.rakuraku.loader.FcstDataLoader;
import com.renvanix.rakuraku.loader.MarineDataLoader;
import com.renvanix.rakuraku.loader.MountainDataLoader;
import com.renvanix.rakuraku.loader.ObsDataLoader2;
import com.renvanix.rakuraku.fcstweeklist.FcstWeekListLine;
import com.renvanix.rakuraku.loader.data.Fcst10mData;
import com.renvanix.rakuraku.loader.data.FcstData;
import com.renvanix.rakuraku.loader.data.FcstDataMrf;
import com.renvanix.rakuraku.loader.data.FcstDataSrf;
import com.renvanix.rakuraku.loader.data.GraphData;
import com.renvanix.rakuraku.loader.data.MarineData;
import com.renvanix.rakuraku.loader.data.MarineDataMrf;
import com.renvanix.rakuraku.loader.data.MountainData;
import com.renvanix.rakuraku.loader.data.ObsData2;
import com.renvanix.rakuraku.pinpoint.PinpointListLine;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.util.UtilText;
import com.renvanix.rakuraku.view.CardBaseView.CardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** The detail screens a card of the deck opens, behind the licence gate. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreensTest {

    /**
     * The zone jst, clock and replyMessage convert with, so expected days and hours match what the
     * screen shows.
     */
    private static final ZoneId JST = ZoneId.of("Asia/Tokyo");

    // ---- pinpoint ----------------------------------------------------------------------------

    @Test
    public void pinpointShowsHoursAndCommentAndTapTogglesTheDisplay() throws Exception {
        Activity a = open(deck(false), CardType.FCST);
        // The intent's keylatlon extra picks the same data the screen was built from.
        FcstData data = FcstDataLoader.getInstance().getFcstData(a.getIntent().getStringExtra("keylatlon"));
        FcstDataSrf first = data.getFcstDataSrf().get(0);
        List<String> texts = Host.texts(a);
        assertTrue(texts.contains("東京の天気"));
        assertTrue(texts.contains(UtilText.removeUnnecessaryComment(data.getSrfcomment())));
        // a first row at midnight shows its date before the hour
        int row = jst(first.getTime()).getHour() == 0 ? 3 : 2;
        assertEquals(String.valueOf(jst(first.getTime()).getHour()), texts.get(row));
        assertEquals(first.getWxStr(), texts.get(row + 1));
        Host.screenshot(a, "detail-pinpoint");

        // each tap on the list steps weather, temperature, wind
        ListView list = a.findViewById(R.id.pinpoint_list);
        // Each tap moves the row checked here from weather to temperature to wind and back, so
        // three taps return to the weather frame.
        assertShown(list.getChildAt(1), R.id.frame_wx);
        tapRow(list);
        assertShown(list.getChildAt(1), R.id.frame_temp);
        assertEquals(first.getTemp(), ((TextView) list.getChildAt(1).findViewById(R.id.text_temp)).getText().toString());
        Host.screenshot(a, "detail-pinpoint-temperature");
        tapRow(list);
        assertShown(list.getChildAt(1), R.id.frame_wind);
        tapRow(list);
        assertShown(list.getChildAt(1), R.id.frame_wx);
    }

    @Test
    public void forecastRowsHideWhatTheServerLeavesOut() {
        // No activity is needed: the row views are inflated directly and set up by hand.
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        PinpointListLine hour = (PinpointListLine) inflater.inflate(R.layout.pinpointlist_line, null);
        hour.initPinpointListLine();
        // A precipitation of "0" hides the text and "3" shows it.
        hour.setPrec("0");
        assertEquals(View.GONE, hour.findViewById(R.id.text_prec).getVisibility());
        hour.setPrec("3");
        assertEquals(View.VISIBLE, hour.findViewById(R.id.text_prec).getVisibility());
        // a weather code the app has no telop for shows no frame at all
        hour.setWx("999", "");
        // Both the weather and the temperature frame are hidden for that code.
        assertEquals(View.GONE, hour.findViewById(R.id.frame_wx).getVisibility());
        assertEquals(View.GONE, hour.findViewById(R.id.frame_temp).getVisibility());

        FcstWeekListLine day = (FcstWeekListLine) inflater.inflate(R.layout.fcstlist_weekly_line, null);
        day.init();
        // "999" and "-100" are each shown as ー; a probability of "120" is shown as ー too, while
        // "30" is shown unchanged.
        day.setMaxMinTemp("999", "-100");
        assertEquals("ー", ((TextView) day.findViewById(R.id.weeklist_max_value)).getText().toString());
        assertEquals("ー", ((TextView) day.findViewById(R.id.weeklist_min_value)).getText().toString());
        day.setPop("120");
        assertEquals("ー", ((TextView) day.findViewById(R.id.weeklist_pop_value)).getText().toString());
        day.setPop("30");
        assertEquals("30", ((TextView) day.findViewById(R.id.weeklist_pop_value)).getText().toString());
    }

    // ---- weekly ------------------------------------------------------------------------------

    @Test
    public void weeklyShowsDaysWithTelopTemperaturesRainAndHolidays() throws Exception {
        Activity a = open(deck(false), CardType.FCST_WEEKLY);
        FcstData data = FcstDataLoader.getInstance().getFcstData(a.getIntent().getStringExtra("keylatlon"));
        FcstDataMrf tomorrow = data.getFcstDataMrf().get(1);
        List<String> texts = Host.texts(a);
        assertTrue(texts.contains("東京の週間予報"));
        assertTrue(texts.contains(UtilText.removeUnnecessaryComment(data.getMrfcomment())));
        // The first day in the text list is the loader's entry at index 1, compared by its Tokyo
        // day of month.
        assertEquals(String.valueOf(jst(tomorrow.getTime()).getDayOfMonth()), texts.get(2));
        Host.screenshot(a, "detail-weekly");

        // the tap shows temperatures and chance of rain
        ListView list = a.findViewById(R.id.fcst_week_list);
        tapRow(list);
        View row = list.getChildAt(1);
        assertShown(row, R.id.weeklist_detail);
        assertEquals(tomorrow.getMaxt(), ((TextView) row.findViewById(R.id.weeklist_max_value)).getText().toString());
        assertEquals(tomorrow.getMint(), ((TextView) row.findViewById(R.id.weeklist_min_value)).getText().toString());
        assertEquals(tomorrow.getPop(), ((TextView) row.findViewById(R.id.weeklist_pop_value)).getText().toString());
        Host.screenshot(a, "detail-weekly-detail");

        // holidays (Sundays included) in red, other days not
        int red = a.getColor(R.color.daycolor_holiday_weekly);
        int holidays = 0;
        // Covers every data position between the headers and footers. getView with a null
        // convertView builds each row fresh, so rows scrolled off screen are checked too.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            FcstDataMrf day = (FcstDataMrf) list.getItemAtPosition(i);
            TextView date = list.getAdapter().getView(i, null, list).findViewById(R.id.date_day);
            // The date is red exactly when the holiday flag is 1; summing the flags requires at
            // least one holiday in the week.
            assertEquals(day.getHoliday() == 1, date.getCurrentTextColor() == red);
            holidays += day.getHoliday();
        }
        assertTrue(holidays > 0);
    }

    // ---- golf --------------------------------------------------------------------------------

    @Test
    public void golfShowsHoursTogglesAndSwitchesToTheWeek() throws Exception {
        Activity a = open(deck(false), CardType.GOLF);
        FcstData data = FcstDataLoader.getInstance().getFcstData(a.getIntent().getStringExtra("keylatlon"));
        List<String> texts = Host.texts(a);
        assertEquals("東京ゴルフ場", texts.get(0));
        FcstDataSrf first = data.getFcstDataSrf().get(0);
        // a first row at midnight shows its date before the hour
        assertEquals(first.getWxStr(), texts.get(jst(first.getTime()).getHour() == 0 ? 5 : 4));
        Host.screenshot(a, "detail-golf");

        // golf steps weather, wind, temperature
        ListView list = a.findViewById(R.id.golf_list);
        // Golf cycles in a different order from pinpoint: the first tap shows wind and the second
        // shows temperature.
        tapRow(list);
        assertShown(list.getChildAt(1), R.id.frame_wind);
        tapRow(list);
        assertShown(list.getChildAt(1), R.id.frame_temp);

        a.findViewById(R.id.button_week_fcst).performClick();
        Host.idle(800);
        FcstDataMrf tomorrow = data.getFcstDataMrf().get(1);
        // After the switch, list position 1 holds the loader's entry at index 1 itself, compared
        // with equals.
        assertEquals(tomorrow, list.getItemAtPosition(1));
        assertTrue(Host.texts(a).contains(String.valueOf(jst(tomorrow.getTime()).getDayOfMonth())));
        Host.screenshot(a, "detail-golf-week");
    }

    // ---- observation graph -------------------------------------------------------------------

    @Test
    public void graphShowsCurrentValuesAndTheSlideBarMovesTheReading() throws Exception {
        Activity a = open(deck(false), CardType.OBS);
        ObsData2 obs = ObsDataLoader2.getInstance().getObsData(a.getIntent().getStringExtra("keylatlon"));
        List<String> texts = Host.texts(a);
        // The first three texts are the title, the observation time as "HH時MM分" and the
        // temperature.
        assertEquals(Arrays.asList("東京の実況", times(obs.getHour(), obs.getMinute()), String.valueOf(obs.getTemp())),
                texts.subList(0, 3));
        assertTrue(texts.contains(String.valueOf(obs.getHumid())));
        assertTrue(texts.contains(String.valueOf(obs.getAirpress())));
        assertNotNull(((ImageView) a.findViewById(R.id.temp_graph)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.pressure_graph)).getDrawable());
        Host.screenshot(a, "detail-graph");

        // dragging the bar to the left shows an earlier hour's reading
        View bar = a.findViewById(R.id.graph_slide_bar);
        // The x coordinate of the bar's centre in its parent's coordinates; the move goes 100
        // pixels to the left of it.
        float x = bar.getLeft() + bar.getWidth() / 2f;
        // A synthetic down, move and up at 0, 10 and 20 ms, all at y 10, stands in for a finger
        // drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 100, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 100, 10, 0));
        Host.idle(300);
        String shown = ((TextView) a.findViewById(R.id.current_time)).getText().toString();
        assertNotEquals(times(obs.getHour(), obs.getMinute()), shown);
        GraphData reading = null;
        // Finds the graph point whose hour (taken mod 24, so 24 reads as 00) and minute format to
        // the shown time; if several match, the last one wins.
        for (GraphData g : obs.getgraphData()) {
            if (times(g.hour % 24, g.minute).equals(shown)) {
                reading = g;
            }
        }
        assertNotNull(shown, reading);
        assertEquals(String.valueOf(reading.temp), ((TextView) a.findViewById(R.id.temp_value)).getText().toString());
        Host.screenshot(a, "detail-graph-slid");
    }

    // ---- 10-minute forecast ------------------------------------------------------------------

    @Test
    public void fcst10mShowsSlotsAndWithoutOptionsTheReportTellsOfNoLocation() throws Exception {
        ActivityCardDeck2 deck = deck(false);
        // no GPS card, so no options (the loader is a singleton the tests share)
        Fcst10mDataLoader.getInstance().stopLoadOption();
        Activity a = open(deck, CardType.FCST_10M);
        List<Fcst10mData> slots = Fcst10mDataLoader.getInstance().getFcst10mDataList(a.getIntent().getStringExtra("keylatlon"));
        List<String> texts = Host.texts(a);
        assertEquals("東京の10分天気", texts.get(0));
        assertEquals(slots.get(0).getFstr(), texts.get(2));
        Host.screenshot(a, "detail-fcst10m");

        a.findViewById(R.id.content_frame_inside).performClick();
        Host.idle(300);
        // peekNextStartedActivity leaves the queue as it is; null means the tap started no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(Host.texts(a).contains("位置情報が取得できませんでした。"));
        Host.screenshot(a, "detail-fcst10m-no-location");
    }

    // ---- weather report ----------------------------------------------------------------------

    @Test
    public void reportSendsTheChosenOptionAndShowsTheReplyTime() throws Exception {
        ActivityCardDeck2 deck = deck(true);
        // the device's fix, through the app's own location callback
        Location fix = new Location("fused");
        fix.setLatitude(35.6895);
        fix.setLongitude(139.6917);
        // The fix goes straight to the singleton's callback; the wait that follows requires the
        // loader to fetch at least one option for it.
        GpsLocation.getInstance().onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        assertTrue(Host.idleUntil(() -> Fcst10mDataLoader.getInstance().getFcst10mOptionListSize() > 0, 10000));
        Activity a = open(deck, CardType.FCST_10M);
        a.findViewById(R.id.content_frame_inside).performClick();
        Activity send = Host.launchNext();
        Host.idle(500);
        List<Fcst10mData> options = Fcst10mDataLoader.getInstance().getFcst10mOptionList();
        List<String> texts = Host.texts(send);
        for (Fcst10mData option : options) {
            assertTrue(texts.contains(option.getFstr()));
        }
        Host.screenshot(send, "detail-send");

        StandInServer.clear();
        // The expected reply is computed before the tap, and again afterwards, because the
        // 10-minute slot may roll over between the two; either string is accepted.
        String before = replyMessage(send);
        ListView list = send.findViewById(R.id.fcst10m_send_list);
        // Taps the first data row, just after the headers.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        assertTrue(Host.idleUntil(() -> Host.shownDialog() != null, 5000));
        StandInServer.Request sent = StandInServer.requests().stream()
                .filter(r -> r.path().equals("/smart/fcst10m/ap_fcst10m.cgi")).findFirst().get();
        // The a1 parameter carries the first option's code, and lat and lon must be the fix's
        // values as exact strings.
        assertEquals(options.get(0).getFcst(), sent.params().get("a1"));
        assertTrue("the key and the location go over HTTPS", sent.secure());
        assertEquals("35.6895", sent.params().get("lat"));
        assertEquals("139.6917", sent.params().get("lon"));
        texts = Host.texts(send);
        assertTrue(texts.toString(), texts.contains(before) || texts.contains(replyMessage(send)));
        Host.screenshot(send, "detail-send-reply");
        // The dialog's positive button ends the send screen, which finishing then shows.
        Host.shownDialog().findViewById(R.id.frame_positive).performClick();
        Host.idle(800);
        assertTrue(send.isFinishing());
    }

    // ---- marine ------------------------------------------------------------------------------

    @Test
    public void marineShowsTodayWeekAndTideTabs() throws Exception {
        Activity a = open(deck(false), CardType.MARINE);
        MarineData data = MarineDataLoader.getInstance().getMarineData(a.getIntent().getStringExtra("keylatlon"));
        MarineDataMrf tomorrow = data.getMarineDataMrf().get(1);
        List<String> texts = Host.texts(a);
        // The first four texts are the port name and the three tab labels.
        assertEquals(Arrays.asList("横浜", "今日・明日", "週間", "潮汐"), texts.subList(0, 4));
        assertTrue(texts.get(4).endsWith(data.getMarineDataMrf().get(0).getChoseki()));
        // The time is wrapped in String.valueOf so that jst gets a string; the expected text is
        // the day of month followed by 日.
        assertTrue(texts.contains(jst(String.valueOf(data.getMarineDataSrf().get(0).getTime())).getDayOfMonth() + "日"));
        Host.screenshot(a, "detail-marine");

        a.findViewById(R.id.button_week).performClick();
        Host.idle(800);
        texts = Host.texts(a);
        String day = String.valueOf(jst(tomorrow.getTime()).getDayOfMonth());
        // On the week tab, text 4 becomes tomorrow's day of month.
        assertEquals(day, texts.get(4));
        Host.screenshot(a, "detail-marine-week");

        a.findViewById(R.id.button_tide).performClick();
        Host.idle(800);
        texts = Host.texts(a);
        // Text 5 is compared with itself, so only the day, tomorrow's choseki and its first low
        // tide (as H:MM) are checked.
        assertEquals(Arrays.asList(day, texts.get(5), tomorrow.getChoseki(), clock(tomorrow.getLowtide1())), texts.subList(4, 8));
        Host.screenshot(a, "detail-marine-tide");
    }

    // ---- mountain ----------------------------------------------------------------------------

    @Test
    public void mountainShowsTodayAndWeekAndOpensTheRiskDetail() throws Exception {
        Activity a = open(deck(false), CardType.MOUNTAIN);
        MountainData data = MountainDataLoader.getInstance().getMountainData(a.getIntent().getStringExtra("keylatlon"));
        List<String> texts = Host.texts(a);
        // The first two texts are the point name and the altitude with an "m" suffix.
        assertEquals(Arrays.asList(data.getPointname(), data.getAltitude() + "m"), texts.subList(0, 2));
        assertTrue(texts.contains("注意すべきリスクがあります"));
        Host.screenshot(a, "detail-mountain");

        // a tap on the area steps weather, wind, temperature
        a.findViewById(R.id.clickarea).performClick();
        Host.idle(800);
        List<String> wind = Host.texts(a);
        assertNotEquals(texts, wind);
        a.findViewById(R.id.button_week).performClick();
        Host.idle(300);
        texts = Host.texts(a);
        assertTrue(texts.contains(a.getString(R.string.mountain_footer_week_msg)));
        Host.screenshot(a, "detail-mountain-week");
        // not on the week tab
        a.findViewById(R.id.clickarea).performClick();
        Host.idle(800);
        // A tap on the week tab leaves every text unchanged.
        assertEquals(texts, Host.texts(a));
        a.findViewById(R.id.button_today).performClick();
        Host.idle(300);
        // Going back to today shows the state the earlier tap left, not the first weather view.
        assertEquals(wind, Host.texts(a));

        a.findViewById(R.id.button_help_risk).performClick();
        Activity risk = Host.launchNext();
        Host.idle(500);
        assertTrue(risk instanceof ActivityMountainRiskDetail);
        assertShown(risk.getWindow().getDecorView(), R.id.meteorological_risk);
        assertTrue(Host.texts(risk).contains("低温注意"));
        Host.screenshot(risk, "detail-risk");
        risk.findViewById(R.id.button_right).performClick();
        Host.idle(1000);
        // The right button shows the volcanic page and hides the meteorological one; the left
        // button brings that one back.
        assertShown(risk.getWindow().getDecorView(), R.id.volcanic_risk);
        assertEquals(View.GONE, risk.findViewById(R.id.meteorological_risk).getVisibility());
        Host.screenshot(risk, "detail-risk-volcanic");
        risk.findViewById(R.id.button_left).performClick();
        Host.idle(1000);
        assertShown(risk.getWindow().getDecorView(), R.id.meteorological_risk);
    }

    // ---- the deck's gate ---------------------------------------------------------------------

    @Test
    public void aCardOpensNoScreenWhileItsLoaderHoldsNoData() throws Exception {
        Host.start();
        PreferenceDataManager manager = PreferenceDataManager.getInstance();
        // Replaces the saved cards with just a marine card and a mountain card, so the deck shows
        // only these two.
        manager.savePreference(RuntimeEnvironment.getApplication(), manager.generatePreferenceList("["
                + "{\"menuType\":\"marine\",\"areaName\":\"無い港\",\"areaCode\":\"無い湾\",\"lat\":0,\"lon\":0,\"useGPS\":0},"
                + "{\"menuType\":\"mountain\",\"areaName\":\"富士山\",\"areaCode\":\"2001\",\"lat\":0,\"lon\":0,\"useGPS\":0}]"));
        ActivityCardDeck2 deck = launchDeck();
        assertNotNull(open(deck, CardType.MOUNTAIN));
        // Waits for the marine API request, so the marine loader has tried its fetch before the
        // card is tapped.
        assertTrue(Host.idleUntil(() -> StandInServer.requests().stream()
                .anyMatch(r -> r.path().equals("/rkrk/api_marine_fcst.cgi")), 5000));
        // With a 3-second budget, null means the marine card started no screen in that time.
        assertNull(open(deck, CardType.MARINE, 3000));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The deck with the default card set the splash saves (the GPS one when location services are there). */
    private static ActivityCardDeck2 deck(boolean gps) throws Exception {
        Host.start();
        // The flag chooses the card set with or without the GPS card.
        PreferenceDataManager.getInstance().setDefaultCardSet(RuntimeEnvironment.getApplication(), gps);
        return launchDeck();
    }

    private static ActivityCardDeck2 launchDeck() {
        ActivityCardDeck2 deck = Host.launch(ActivityCardDeck2.class, new Intent());
        Host.idle(500);
        // the paywall the deck starts for an invalid account: the test goes on behind it
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return deck;
    }

    /** Taps the deck's card of that type until it starts its screen, and launches that; null if it starts none. */
    private static Activity open(ActivityCardDeck2 deck, CardType type) {
        return open(deck, type, 15000);
    }

    private static Activity open(ActivityCardDeck2 deck, CardType type, long millis) {
        CardDeckListView list = find(deck.getWindow().getDecorView(), CardDeckListView.class);
        boolean started = Host.idleUntil(() -> {
            int index = 0;
            // A linear search for the first card of that type; the headers are added to turn its
            // index into a list position.
            while (list.getCommonCardData(index).getCardType() != type) {
                index++;
            }
            int position = index + list.getHeaderViewsCount();
            // Scrolls the row into view. Subtracting the first visible position turns the list
            // position into a child index; for example, position 5 with position 3 first visible
            // gives child 2.
            list.setSelection(position);
            Host.idle(100);
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
            // Each tap gets half a second to start an activity, and the outer wait repeats the tap
            // until millis runs out.
            return Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 500);
        }, millis);
        if (!started) {
            return null;
        }
        Activity screen = Host.launchNext();
        Host.idle(500);
        return screen;
    }

    /** Taps the list's first row, as the finger does, and lets the rows change. */
    private static void tapRow(ListView list) {
        int position = list.getHeaderViewsCount();
        // The header count is used both as the list position and as the child index.
        list.performItemClick(list.getChildAt(position), position, 0);
        Host.idle(1200);
    }

    private static void assertShown(View root, int id) {
        assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
    }

    private static ZonedDateTime jst(String epochSeconds) {
        return Instant.ofEpochSecond(Long.parseLong(epochSeconds)).atZone(JST);
    }

    private static String clock(String epochSeconds) {
        ZonedDateTime t = jst(epochSeconds);
        // For example, 5 hours and 7 minutes become "5:07", with the minutes padded and the hour
        // not.
        return t.getHour() + ":" + String.format("%02d", t.getMinute());
    }

    private static String times(int hour, int minute) {
        // Zero-pads both fields, so 7 and 5 become "07時05分".
        return String.format("%02d時%02d分", hour, minute);
    }

    /** The reply the send screen shows for a report sent now: the time of the 10-minute slot, an hour on. */
    private static String replyMessage(Activity send) {
        // Floors the current epoch second to its 10-minute slot and adds an hour mod 24; for
        // example, at 23:47 the slot is 23:40 and the message gets 0 and 40.
        ZonedDateTime slot = Instant.ofEpochSecond(System.currentTimeMillis() / 1000 / 600 * 600).atZone(JST);
        return send.getString(R.string.msg_fcst10m_send, (slot.getHour() + 1) % 24, slot.getMinute());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first in child order and returns the first view of that type, or null
        // when none is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
