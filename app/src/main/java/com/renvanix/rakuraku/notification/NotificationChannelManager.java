/*
 * Creates, lists and deletes notification channels and groups through a Delegate that is picked by
 * SDK level when from builds a manager. On Android 8.0 and later, Api26Delegate turns
 * NotificationChannelCompat and NotificationChannelGroupCompat into platform NotificationChannel
 * and NotificationChannelGroup objects and hands them to NotificationManagerCompat. Below that,
 * DummyDelegate returns empty id arrays and does nothing, so callers need no version checks of
 * their own.
 */
package com.renvanix.rakuraku.notification;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

import com.renvanix.rakuraku.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class NotificationChannelManager {
	// delegates (one is for Android 7.1-)
	private interface Delegate {
		String[] getNotificationChannelIds();
		String[] getNotificationChannelGroupIds();
		void createNotificationChannel(NotificationChannelCompat channel);
		void createNotificationChannelGroup(NotificationChannelGroupCompat group);
		void deleteNotificationChannel(String channelId);
		void deleteNotificationChannelGroup(String groupId);
	}
	private class DummyDelegate implements Delegate {
		@Override public String[] getNotificationChannelIds() { return new String[0]; }
		@Override public String[] getNotificationChannelGroupIds() { return new String[0]; }
		@Override public void createNotificationChannel(NotificationChannelCompat channel) {}
		@Override public void createNotificationChannelGroup(NotificationChannelGroupCompat group) {}
		@Override public void deleteNotificationChannel(String channelId) {}
		@Override public void deleteNotificationChannelGroup(String groupId) {}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private class Api26Delegate implements Delegate {
		private final NotificationManagerCompat mNotificationManager;
		private final Resources mResources;
		/**
		 * Theme used when resolving the light colour resource.
		 */
		private final Resources.Theme mTheme;

		Api26Delegate(Context context) {
			mNotificationManager = NotificationManagerCompat.from(context);
			mResources = context.getResources();
			mTheme = context.getTheme();
		}

		@Override public String[] getNotificationChannelIds() {
			final List<String> idList = new ArrayList<>();
			// Collects only the ids of the channels the platform currently reports.
			for (NotificationChannel channel : mNotificationManager.getNotificationChannels()) {
				idList.add(channel.getId());
			}
			return idList.toArray(new String[idList.size()]);
		}

		@Override public String[] getNotificationChannelGroupIds() {
			final List<String> groupList = new ArrayList<>();
			for (NotificationChannelGroup group : mNotificationManager.getNotificationChannelGroups()) {
				groupList.add(group.getId());
			}
			return groupList.toArray(new String[groupList.size()]);
		}

		@Override public void createNotificationChannel(NotificationChannelCompat channel) {
			// Null channels and the default "miscellaneous" id are skipped, leaving that channel
			// to the platform.
			if ((channel == null) || Strings.equals(NotificationChannelCompat.DEFAULT_CHANNEL_ID, channel.getId())) {
				return;
			}
			// The name resource is resolved here, so the channel name follows the context's locale
			// at the moment of creation.
			final NotificationChannel impl = new NotificationChannel(
					channel.getId(), mResources.getString(channel.getNameRes()), channel.getImportance());
			if (channel.getGroup() != null) {
				impl.setGroup(channel.getGroup().getId());
			}
			if (channel.getDescriptionRes() != 0) {
				impl.setDescription(mResources.getString(channel.getDescriptionRes()));
			}
			if (channel.getSound() != null) {
				// The sound is tagged with notification usage and music content type.
				impl.setSound(channel.getSound(), new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.build());
			}
			// A channel from Builder always carries a pattern, so vibration is enabled, even for
			// the default {0} pattern.
			if (channel.getVibrationPattern() == null) {
				impl.enableVibration(false);
			} else {
				impl.setVibrationPattern(channel.getVibrationPattern());
				impl.enableVibration(true);
			}
			// The light colour is a resource id resolved against the theme; 0 leaves the lights
			// off.
			if (channel.getLightColor() == 0) {
				impl.enableLights(false);
			} else {
				impl.setLightColor(ResourcesCompat.getColor(mResources, channel.getLightColor(), mTheme));
				impl.enableLights(true);
			}
			impl.setShowBadge(channel.canShowBadge());
			impl.setBypassDnd(channel.canBypassDnd());
			impl.setLockscreenVisibility(channel.getLockscreenVisibility());

			// On the platform, creating a channel whose id already exists changes only a few
			// fields, such as name and description, so other settings set here reach only newly
			// created channels.
			mNotificationManager.createNotificationChannel(impl);
		}

		@Override public void createNotificationChannelGroup(NotificationChannelGroupCompat group) {
			// The platform group receives only the id and the resolved name. The channel list is
			// not passed, because each channel names its own group in createNotificationChannel.
			final NotificationChannelGroup impl = new NotificationChannelGroup(
					group.getId(), mResources.getString(group.getNameRes()));
			mNotificationManager.createNotificationChannelGroup(impl);
		}

		@Override public void deleteNotificationChannel(String channelId) {
			// Empty ids and the default channel id are ignored, so the "miscellaneous" channel is
			// never deleted here.
			if (Strings.isEmpty(channelId) ||
					Strings.equals(NotificationChannelCompat.DEFAULT_CHANNEL_ID, channelId)) {
				return;
			}
			mNotificationManager.deleteNotificationChannel(channelId);
		}

		@Override public void deleteNotificationChannelGroup(String groupId) {
			if (Strings.isEmpty(groupId)) {
				return;
			}
			mNotificationManager.deleteNotificationChannelGroup(groupId);
		}
	}

	// instance
	private final Delegate mDelegate;

	private NotificationChannelManager(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mDelegate = new Api26Delegate(context);
		} else {
			mDelegate = new DummyDelegate();
		}
	}

	public String[] getNotificationChannelIds() {
		return mDelegate.getNotificationChannelIds();
	}

	public String[] getNotificationChannelGroupIds() {
		return mDelegate.getNotificationChannelGroupIds();
	}

	public void createNotificationChannel(NotificationChannelCompat channel) {
		mDelegate.createNotificationChannel(channel);
	}

	/**
	 * A group must be created before any channel that names it, or the platform rejects that
	 * channel.
	 */
	public void createNotificationGroup(NotificationChannelGroupCompat group) {
		mDelegate.createNotificationChannelGroup(group);
	}

	public void deleteNotificationChannel(String channelId) {
		mDelegate.deleteNotificationChannel(channelId);
	}

	public void deleteNotificationChannelGroup(String groupId) {
		mDelegate.deleteNotificationChannelGroup(groupId);
	}

	/**
	 * Each call builds a new manager and delegate; nothing is cached between calls.
	 */
	public static NotificationChannelManager from(Context context) {
		return new NotificationChannelManager(context);
	}
}
