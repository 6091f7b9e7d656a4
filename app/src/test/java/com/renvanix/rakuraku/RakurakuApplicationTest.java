/*
 * Checks the Application's process init. After Host.start, the test expects the app's own
 * instance, exactly one notification group and one channel with fixed ids and settings, and the
 * missing-Play-services toast. The second test adds a foreign group and channel, runs onCreate
 * again, and expects only the app's own entries to remain.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The process init the system runs when it creates the Application. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RakurakuApplicationTest {

    /** The manifest's Application ran: channel group and channel registered; without Play services the toast, and on. */
    @Test
    public void onCreateRegistersTheWeatherChannelAndGoesOnWithoutPlayServices() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        // Checks for the same object, not just an equal one: the static accessor must hand back
        // the Application the runner created.
        assertSame(app, RakurakuApplication.getInstance());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Comparing with one-element lists checks both the id and that no other group or channel
        // is registered.
        assertEquals(List.of("weather"), groupIds(nm));
        assertEquals(List.of("normal_weather"), channelIds(nm));
        NotificationChannel channel = nm.getNotificationChannel("normal_weather");
        assertEquals("weather", channel.getGroup());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals(app.getString(R.string.normal_weather_notification), channel.getName().toString());
        // Robolectric provides no Play services, so this toast is expected on every run.
        assertEquals(app.getString(R.string.please_update_google_play_services), ShadowToast.getTextOfLatestToast());
    }

    /** Channels and groups an earlier version left are deleted on the next start; the app's own stay. */
    @Test
    public void onCreateDeletesOtherChannelsAndGroups() throws Exception {
        Host.start();
        RakurakuApplication app = (RakurakuApplication) RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.createNotificationChannelGroup(new NotificationChannelGroup("old_group", "old"));
        nm.createNotificationChannel(new NotificationChannel("old_channel", "old", NotificationManager.IMPORTANCE_LOW));
        // The foreign entries are added after the first init, so this second onCreate is the one
        // that must remove them.
        app.onCreate();
        assertEquals(List.of("weather"), groupIds(nm));
        assertEquals(List.of("normal_weather"), channelIds(nm));
        // The channel must also be gone when looked up by id, not only from the list.
        assertNull(nm.getNotificationChannel("old_channel"));
    }

    /**
     * Keeps the order the manager returns; the assertions check single-entry lists, so order does
     * not matter there.
     */
    private static List<String> groupIds(NotificationManager nm) {
        List<String> ids = new ArrayList<>();
        for (NotificationChannelGroup group : nm.getNotificationChannelGroups()) ids.add(group.getId());
        return ids;
    }

    private static List<String> channelIds(NotificationManager nm) {
        List<String> ids = new ArrayList<>();
        for (NotificationChannel channel : nm.getNotificationChannels()) ids.add(channel.getId());
        return ids;
    }
}
