/*
 * Describes a notification channel independently of the platform, built through Builder and turned
 * into a real channel by NotificationChannelManager. Two instances are equal when their ids match.
 * Constructing one with a group adds it to that group's channel list unless a channel with the
 * same id is already there, so the group's list fills as its channels are built.
 */
package com.renvanix.rakuraku.notification;

import android.app.Notification;
import android.net.Uri;

import java.util.Arrays;

public class NotificationChannelCompat {
	// MISCELLANEOUS channel ID
	public static final String DEFAULT_CHANNEL_ID = "miscellaneous";

	// Required
	private final String mId;
	/**
	 * String resource ids, resolved by NotificationChannelManager with the context's resources.
	 */
	private final int mNameRes;
	// Optional
	private final int mDescriptionRes;
	private final int mImportance;
	private final Uri mSound;
	private final NotificationChannelGroupCompat mGroup;
	private final boolean mBypassDnd;
	private final boolean mShowBadge;
	/**
	 * Colour resource id; 0 means the lights stay off.
	 */
	private final int mLightColor;
	private final long[] mVibrationPattern;
	private final int mLockscreenVisibility;

	private NotificationChannelCompat(String id, int nameRes, int descriptionRes,
			int importance, Uri sound, NotificationChannelGroupCompat group,
			boolean bypassDnd, boolean showBadge, int lightColor, long[] vibrationPattern,
			int lockscreenVisibility) {

		mId = id;
		mNameRes = nameRes;
		mDescriptionRes = descriptionRes;
		mImportance = importance;
		mSound = sound;
		mGroup = group;
		mBypassDnd = bypassDnd;
		mShowBadge = showBadge;
		mLightColor = lightColor;
		// A pattern needs at least one entry. Builder.vibration turns null or empty into {0}
		// before the value gets here.
		if ((vibrationPattern == null) || (vibrationPattern.length == 0)) {
			throw new IllegalArgumentException();
		}
		mVibrationPattern = vibrationPattern;
		mLockscreenVisibility = lockscreenVisibility;

		// The contains check uses equals, which compares ids only, so if two channels with the
		// same id are built with one group, the list keeps just the first.
		if ((group != null) && !group.getChannels().contains(this)) {
			group.getChannels().add(this);
		}
	}

	public String getId() {
		return mId;
	}

	public int getNameRes() {
		return mNameRes;
	}

	public int getDescriptionRes() {
		return mDescriptionRes;
	}

	public int getImportance() {
		return mImportance;
	}

	public Uri getSound() {
		return mSound;
	}

	public NotificationChannelGroupCompat getGroup() {
		return mGroup;
	}

	public boolean canBypassDnd() {
		return mBypassDnd;
	}

	public boolean canShowBadge() {
		return mShowBadge;
	}

	public int getLightColor() {
		return mLightColor;
	}

	public long[] getVibrationPattern() {
		return mVibrationPattern;
	}

	public int getLockscreenVisibility() {
		return mLockscreenVisibility;
	}

	/**
	 * Only mId is compared, so channels that differ in other settings are still equal; hashCode
	 * uses mId to match.
	 */
	@Override public boolean equals(Object obj) {
		return (obj instanceof NotificationChannelCompat) &&
				mId.equals(((NotificationChannelCompat)obj).mId);
	}

	@Override public int hashCode() {
		return mId.hashCode();
	}

	@Override public String toString() {
		return "NotificationChannelCompat{"
				+ "mId='" + mId + '\''
				+ ", mNameRes=" + mNameRes
				+ ", mDescriptionRes=" + mDescriptionRes
				+ ", mImportance=" + mImportance
				+ ", mSound=" + mSound
				+ ", mGroup=" + mGroup
				+ ", mBypassDnd=" + mBypassDnd
				+ ", mShowBadge=" + mShowBadge
				+ ", mLightColor=" + mLightColor
				+ ", mVibrationPattern=" + Arrays.toString(mVibrationPattern)
				+ ", mLockscreenVisibility=" + mLockscreenVisibility
				+ '}';
	}

	/**
	 * Collects channel settings. Only the id and name resource are required; the rest default to
	 * no description, sound, group, badge or DND bypass, lights off, a {0} vibration pattern and
	 * public lock-screen visibility.
	 */
	public static class Builder {
		private final String mId;
		private final int mNameRes;
		private int mDescriptionRes;
		private int mImportance = -1000;
		private Uri mSound;
		private NotificationChannelGroupCompat mGroup = null;
		private boolean mBypassDnd;
		private boolean mShowBadge;
		private int mLightColor = 0;
		private long[] mVibrationPattern = new long[] { 0 };
		private int mLockscreenVisibility = Notification.VISIBILITY_PUBLIC;

		public Builder(String id, int nameRes) {
			mId = id;
			mNameRes = nameRes;
		}

		public Builder description(int descriptionRes) {
			mDescriptionRes = descriptionRes;
			return this;
		}

		public Builder importance(int importance) {
			mImportance = importance;
			return this;
		}

		public Builder sound(Uri sound) {
			mSound = sound;
			return this;
		}

		public Builder group(NotificationChannelGroupCompat group) {
			mGroup = group;
			return this;
		}

		public Builder bypassDnd(boolean bypassDnd) {
			mBypassDnd = bypassDnd;
			return this;
		}

		public Builder badge(boolean badge) {
			mShowBadge = badge;
			return this;
		}

		public Builder lockScreenVisibility(int lockScreenVisibility) {
			// Accepts only the three Notification visibility constants. Any other value throws
			// IllegalArgumentException at this call rather than at build.
			if ((lockScreenVisibility != Notification.VISIBILITY_PRIVATE) &&
					(lockScreenVisibility != Notification.VISIBILITY_PUBLIC) &&
					(lockScreenVisibility != Notification.VISIBILITY_SECRET)) {
				throw new IllegalArgumentException();
			}
			mLockscreenVisibility = lockScreenVisibility;
			return this;
		}

		public Builder vibration(long[] vibrationPattern) {
			if ((vibrationPattern == null) || (vibrationPattern.length == 0)) {
				// Example: vibration(null) and vibration(new long[0]) both store {0}, so build
				// never passes an empty pattern.
				mVibrationPattern = new long[] { 0 };
			} else {
				mVibrationPattern = vibrationPattern;
			}
			return this;
		}

		public Builder light(int lightColor) {
			mLightColor = lightColor;
			return this;
		}

		/**
		 * Each call makes a new instance, and with a group set each instance tries to register
		 * itself in that group's list.
		 */
		public NotificationChannelCompat build() {
			return new NotificationChannelCompat(
					mId, mNameRes, mDescriptionRes, mImportance, mSound,
					mGroup, mBypassDnd, mShowBadge, mLightColor,
					mVibrationPattern, mLockscreenVisibility);
		}
	}
}
