/*
 * Names the channel groups; each constant holds a NotificationChannelGroupCompat and exposes its
 * id. MISCELLANEOUS has no group, so both its id and getChannelGroup are null.
 */
package com.renvanix.rakuraku.notification;

import com.renvanix.rakuraku.R;

public enum NotificationCategoryGroup {
	MISCELLANEOUS(null),
	WEATHER(new NotificationChannelGroupCompat("weather", R.string.weather));

	private final String mId;
	private final NotificationChannelGroupCompat mChannelGroup;

	NotificationCategoryGroup(NotificationChannelGroupCompat group) {
		if (group == null) {
			mId = null;
			mChannelGroup = null;
		} else {
			mId = group.getId();
			mChannelGroup = group;
		}
	}

	public String getId() {
		return mId;
	}

	public NotificationChannelGroupCompat getChannelGroup() {
		return mChannelGroup;
	}
}
