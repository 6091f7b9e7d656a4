/*
 * Binds TsunamiDetailListInfo items to TsunamiDetailListLine rows and passes each row its title,
 * its info and its list position; setTitle uses that position to decide how an empty title is
 * shown.
 */
package com.renvanix.rakuraku.tsunami;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class TsunamiDetailListAdapter extends ArrayAdapter<TsunamiDetailListInfo> {
	private int resId;//リストレイアウトID
	private LayoutInflater inflater;

	public TsunamiDetailListAdapter(Context context, int resId, List<TsunamiDetailListInfo> items) {
		super(context, resId, items);
		this.resId = resId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TsunamiDetailListLine view = (TsunamiDetailListLine) convertView;
		if (view == null) {
			// The layout root must be a TsunamiDetailListLine; init looks up its child views once,
			// and recycled rows skip it.
			view = (TsunamiDetailListLine) inflater.inflate(resId, null);
			view.init();
		}
		TsunamiDetailListInfo item = getItem(position);
		if (item != null) {
			view.setTitle(item.getTitle(), position);
			view.setInfo(item.getInfo());
		}
		return view;
	}

	/**
	 * unregisterDataSetObserverのNPE対策
	 * observerがnullの場合には何もしない
	 * @param observer DataSetObserver
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// null check
		if (null == observer) {
			// Returning early keeps a null observer away from the base adapter.
			return;
		}

		super.unregisterDataSetObserver(observer);

	}
}
