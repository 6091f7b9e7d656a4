/*
 * Lists the app's notification categories, each pairing a NotificationChannelCompat with an
 * enabled flag and taking its id from that channel. Building NORMAL_WEATHER also adds its channel
 * to the WEATHER group's channel list, through the channel constructor.
 */
package com.renvanix.rakuraku.notification;

import android.app.Notification;
import android.app.NotificationManager;

import com.renvanix.rakuraku.Config;
import com.renvanix.rakuraku.R;

public enum NotificationCategory {
	NORMAL_WEATHER(new NotificationChannelCompat.Builder("normal_weather", R.string.normal_weather_notification)
			.group(NotificationCategoryGroup.WEATHER.getChannelGroup())
			.light(R.color.led_light)
			.vibration(Config.Notification.VIBRATE_PATTERN)
			.badge(false)
			.lockScreenVisibility(Notification.VISIBILITY_PUBLIC)
			.importance(NotificationManager.IMPORTANCE_HIGH)
			.build(),
			true);

	private final String mId;
	private final NotificationChannelCompat mChannel;
	private final boolean mEnabled;

	/**
	 * Gives a category an id but no channel, and reports it as disabled.
	 */
	NotificationCategory(String id) {
		mId = id;
		mChannel = null;
		mEnabled = false;
	}

	NotificationCategory(NotificationChannelCompat channel, boolean enabled) {
		mId = channel.getId();
		mChannel = channel;
		mEnabled = enabled;
	}

	public String getId() {
		return mId;
	}

	public NotificationChannelCompat getChannel() {
		return mChannel;
	}

	public boolean isEnabled() {
		return mEnabled;
	}
}
