/*
 * Holds a channel group's id, name resource and list of channels. getChannels returns the live
 * list, which NotificationChannelCompat's constructor appends to; the varargs channels seed it in
 * the order given.
 */
package com.renvanix.rakuraku.notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationChannelGroupCompat {
	private final String mId;
	private final int mNameRes;
	private final List<NotificationChannelCompat> mChannelList;

	public NotificationChannelGroupCompat(String id, int nameRes,
			NotificationChannelCompat... channels) {
		mId = id;
		mNameRes = nameRes;
		mChannelList = new ArrayList<>();
		Collections.addAll(mChannelList, channels);
	}

	public String getId() {
		return mId;
	}

	public int getNameRes() {
		return mNameRes;
	}

	public List<NotificationChannelCompat> getChannels() {
		return mChannelList;
	}
}
