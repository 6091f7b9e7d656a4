/*
 * Tests FCMService's two entry points, a new push token and an incoming message. New tokens are
 * saved through UtilProf, and the log kept by StandInServer shows whether and when one was sent to
 * the server. Pushes go through the push helper, which returns the notification posted on the
 * application's NotificationManager. The saved tap intent is then launched into ActivityCardDeck2
 * to see where it leads: the quake card, the in-app info page, or an external view intent. Tests
 * share state through the app preferences, the notification manager and Robolectric's queue of
 * started activities; the last test cancels all notifications before its final push.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.renvanix.rakuraku.carddeck.CommonCardData;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.pulltorefresh.PullToRefreshView;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.view.CardBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The push token the system hands over, and a push that opens the deck. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FCMServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A new token is stored; it goes to url_send_regid only with an akey, and only when it changed. */
    @Test
    public void newTokenIsStoredAndSentOnlyWithAnAkey() throws Exception {
        Host.start();
        StandInServer.clear();
        UtilProf prof = new UtilProf(app);
        // Builds the service and runs its create step, then calls onNewToken directly, as the
        // system would.
        FCMService service = Robolectric.buildService(FCMService.class).create().get();

        service.onNewToken("token-1");
        Host.idle(1500);
        // The token is stored even without an akey, yet no regid request was sent.
        assertEquals("token-1", prof.getGcmRegId());
        assertTrue(regids().isEmpty());

        prof.setAkey("AK7");
        service.onNewToken("token-2");
        // Waits up to 15 s for the regid request that an akey now allows.
        assertTrue(Host.idleUntil(() -> !regids().isEmpty(), 15000));
        assertEquals("token-2", prof.getGcmRegId());
        // regids drops empty parameters, so the map compares only the non-empty ones.
        assertEquals(Map.of("akey", "AK7", "regid", "token-2", "prot", "fcm"), regids().get(0));

        // The log is not cleared, so the count staying 1 shows that an unchanged token is not sent
        // again.
        service.onNewToken("token-2");
        Host.idle(1500);
        assertEquals(1, regids().size());
    }

    /** A push with notices on shows a notification on the app's channel; its intent opens the deck at the card. */
    @Test
    public void pushNotificationOpensTheDeckAtTheCard() throws Exception {
        Host.start();
        PreferenceDataManager.getInstance().setDefaultCardSet(app, false);
        Notification notification = push(Map.of("title", "地震情報", "message", "震度4の地震がありました", "card", "quake"));
        assertNotNull(notification);
        assertEquals("normal_weather", notification.getChannelId());
        assertEquals("地震情報", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("震度4の地震がありました", notification.extras.getString(Notification.EXTRA_TEXT));

        // Reads the intent held by the PendingIntent without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityCardDeck2.class.getName(), tap.getComponent().getClassName());
        ActivityCardDeck2 deck = Host.launch(ActivityCardDeck2.class, tap);
        ListView list = ((PullToRefreshView) deck.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waits up to 15 s for the deck to scroll off its first row.
        assertTrue(Host.idleUntil(() -> list.getFirstVisiblePosition() > 0, 15000));
        Host.idle(1000);
        // The card in the top visible row is taken as the one the push opened.
        CommonCardData top = (CommonCardData) list.getItemAtPosition(list.getFirstVisiblePosition());
        assertEquals(CardBaseView.CardType.QUAKE, top.getCardType());
        Host.screenshot(deck, "push-deck-at-quake");
    }

    /** A push naming a page opens it in the app, or with openext=1 in the browser; with notices off nothing shows. */
    @Test
    public void pushPageAndNoticesOff() throws Exception {
        Host.start();
        PreferenceDataManager.getInstance().setDefaultCardSet(app, false);
        String page = "http://service.example/rkrk/info/20261216.html";
        Notification notification = push(Map.of("message", "お知らせがあります", "card", "web", "url", page));
        // The push data has no title, so the notification shows the title "らくらく天気".
        assertEquals("らくらく天気", notification.extras.getString(Notification.EXTRA_TITLE));
        Host.launch(ActivityCardDeck2.class, shadowOf(notification.contentIntent).getSavedIntent());
        // The deck forwarded the page URL to ActivityInfo through its "url" extra.
        Intent started = started(ActivityInfo.class.getName());
        assertEquals(page, started.getStringExtra("url"));
        Activity info = Host.launch(ActivityInfo.class, started);
        Host.idle(3000);
        Host.screenshot(info, "push-info-page");

        Notification external = push(Map.of("message", "お知らせがあります", "card", "web", "url", page + "?openext=1"));
        Host.launch(ActivityCardDeck2.class, shadowOf(external.contentIntent).getSavedIntent());
        // Null selects an intent with no component; its data keeps the openext query as sent.
        started = started(null);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(page + "?openext=1"), started.getData());

        new UtilProf(app).setNotificationState(false);
        // Removes earlier notifications so a null result below means nothing new was posted.
        app.getSystemService(NotificationManager.class).cancelAll();
        assertEquals(null, push(Map.of("message", "大雨注意報", "card", "radar")));
    }

    /** Delivers a push as the system would, and returns the notification the app shows, or null. */
    private Notification push(Map<String, String> data) {
        // A new service instance for each push.
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Every map entry becomes a data field of the message.
        data.forEach(message::addData);
        service.onMessageReceived(message.build());
        // Returns the notification posted with id 10000, or null if none is posted under it.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10000);
    }

    /** The intent the app started for the named activity (null: an implicit one), or null. */
    private static Intent started(String activity) {
        // getNextStartedActivity removes each intent it returns, so intents skipped on the way to
        // a match are gone for later calls.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // An implicit intent has no component, so its name is null and matches a null
            // argument.
            String name = next.getComponent() == null ? null : next.getComponent().getClassName();
            if (java.util.Objects.equals(name, activity)) return next;
        }
        return null;
    }

    private static List<Map<String, String>> regids() {
        List<Map<String, String>> out = new ArrayList<>();
        for (StandInServer.Request r : StandInServer.requests()) {
            if (r.path().equals("/rkrk/api_send_regid.cgi")) {
                // Works on a copy, so removing keys leaves the recorded request unchanged.
                Map<String, String> params = new java.util.HashMap<>(r.params());
                // Empty-valued parameters are dropped, so only values that were actually sent are
                // compared.
                params.keySet().removeIf(k -> params.get(k).isEmpty());
                out.add(params);
            }
        }
        return out;
    }
}
