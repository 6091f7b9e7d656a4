/*
 * Turns a list of QuakeListInfo items into QuakeListLine rows, reusing recycled rows and refilling
 * each one from its item. Rows are grouped by day: getLabel compares each item's date with the
 * previous item's and gives a day label only where the date changes. Only the last row shows the
 * bottom shadow. The click listener passed to the constructor goes to every newly inflated row,
 * which reports its quake id back through it.
 */
package com.renvanix.rakuraku.quake;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class QuakeListAdapter extends ArrayAdapter<QuakeListInfo> {
	private int resId;//リストレイアウトID
	private LayoutInflater inflater;
	private QuakeListLine.OnQuakeListClickListener onQuakeListClickListener = null;

	public QuakeListAdapter(Context context, int resId, List<QuakeListInfo> items, QuakeListLine.OnQuakeListClickListener onQuakeListClickListener) {
		super(context, resId, items);
		this.resId = resId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.onQuakeListClickListener = onQuakeListClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuakeListLine view = (QuakeListLine) convertView;
		if (view == null) {
			// The layout root must be a QuakeListLine or this cast throws; setup runs only here,
			// so a recycled row keeps the listener and child lookups it already has.
			view = (QuakeListLine) inflater.inflate(resId, null);
			view.initQuakeListLine(onQuakeListClickListener);
		}
		QuakeListInfo item = getItem(position);
		if (item != null) {
			view.setInfo(
				item.getQuakeId(),
				item.getDate(),
				item.getTime(),
				item.getSpot(),
				item.getRank(),
				item.isRed()
			);
			view.setLabel(getLabel(position));
			// 縁取り表示
			boolean isBottom = (position == getCount()-1);
			// Set on every bind, not only for the last row, because a recycled view may have been
			// the bottom row before.
			view.setShadow(isBottom);
		}
		return view;
	}

 	/**
 	 * ラベル生成
 	 */
 	private String getLabel(int position) {
		// getView calls this only after checking that the item is non-null, so cur cannot be null
		// at position 0.
		if (position == 0) {
			QuakeListInfo cur = getItem(position);
			return splitDate(cur.getDate());
		}

		//２つ以上
		QuakeListInfo prev = getItem(position - 1);
		QuakeListInfo cur = getItem(position);
		if (prev == null || cur == null) {
			return null;
		}

		String prevDate = prev.getDate();
		String curDate = cur.getDate();
		if (prevDate == null || prevDate.equals("") ) {
			return null;
		}

		if (prevDate.equals(curDate)) {
			return null;
		}

		return splitDate(curDate);
	}

 	/**
 	 * "日付"を分割し"日"を返す
 	 * @param date 日付（xx/xx）
 	 * @return 日（xx日）
 	 */
 	private String splitDate(String date) {

		if (date == null || date.equals("") ) {
			return null;
		}

 		// Example: "A/B" splits into two parts and gives "B日"; a value with no "/" or with two of
 		// them gives null.
 		String[] split = date.split("/");

 		if (split != null && 2 == split.length) {
 			return split[1] + "日";
 		}

 		return null;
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
			return;
		}

		super.unregisterDataSetObserver(observer);

	}
}
