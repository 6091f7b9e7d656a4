/*
 * Opens screens directly from hand-built intents after Host.start in setUp. The notification
 * dialog test supplies the extras the dialog reads and checks the visible texts in order. It then
 * clicks the open button and reads the next started intent from Robolectric's shadow application,
 * to see that the deck gets the same cardtype and the dialog finishes. The add-card test checks
 * only that four card type names appear.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The screens the manifest declares and nothing starts, each opened from its own intent. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnstartedScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void notificationDialogShowsThePushAndOpensItsCard() throws Exception {
        Intent intent = new Intent(app, ActivityNotificationDialog.class);   // the extras it reads
        intent.putExtra("title", "お知らせ");
        intent.putExtra("msg", "東京に大雨警報が出ています。");
        intent.putExtra("charge", "free");
        intent.putExtra("cardtype", "fcst");
        intent.putExtra("url", "http://service.example/rkrk/info/20261216.html");
        Activity dialog = Host.launch(ActivityNotificationDialog.class, intent);
        // The exact list fails on any extra or reordered text, so the charge, cardtype and url
        // extras must not appear on screen.
        assertEquals(List.of("お知らせ", "東京に大雨警報が出ています。", "閉じる", "開く"), Host.texts(dialog));
        Host.screenshot(dialog, "notification-dialog");

        dialog.findViewById(R.id.notification_ok).performClick();
        // getNextStartedActivity only returns the queued intent and does not launch it, so the
        // deck is checked by its intent alone.
        Intent deck = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityCardDeck2.class.getName(), deck.getComponent().getClassName());
        assertEquals("fcst", deck.getStringExtra("cardtype"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void addCardShowsTheCardTypes() throws Exception {
        Activity addCard = Host.launch(ActivityAddCard.class, new Intent(app, ActivityAddCard.class));
        Host.idle(500);
        // containsAll allows other texts on the screen; only these four names must be present.
        assertTrue(Host.texts(addCard).containsAll(List.of("天気予報", "10分天気", "雨雲レーダー", "地震情報")));
        Host.screenshot(addCard, "add-card");
    }
}
