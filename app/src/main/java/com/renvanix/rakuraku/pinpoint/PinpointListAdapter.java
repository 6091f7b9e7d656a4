/*
 * Binds forecast items to reusable PinpointListLine rows and holds one display mode (weather,
 * temperature or wind) shared by every row. A changeDispMode call moves to the next mode and
 * resets a bind counter. Each later getView fills a row and passes it the mode plus that counter,
 * which the row uses as its index for a staggered fade-in.
 */
package com.renvanix.rakuraku.pinpoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.rakuraku.loader.data.FcstDataSrf;
import com.renvanix.rakuraku.util.UtilTime;

import java.util.List;

public class PinpointListAdapter extends ArrayAdapter<FcstDataSrf> {

	private LayoutInflater inflater;
	private int resId;
	private UtilTime utilTime;
	/**
	 * Binds since the last mode change, passed to each row as its stagger index. -1 means counting
	 * has stopped.
	 */
	private int getViewCnt			= 0;
	/**
	 * Row views created by inflation so far, the limit for getViewCnt.
	 */
	private int inflateCnt			= 0;

	private PinpointListLine.PP_DISPMODE currentDispMode = PinpointListLine.PP_DISPMODE.WX;
	/**
	 * When true, rows switch mode by visibility alone with no fade. Every mode change clears it.
	 */
	private boolean animCancel		= false;

	public PinpointListAdapter(Context context, int textViewResourceId, List<FcstDataSrf> objects) {
		super(context, textViewResourceId, objects);
		resId = textViewResourceId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		utilTime = new UtilTime(context);
	}


	public void changeDispMode() {
		getViewCnt	= 0;
		animCancel	= false;

		// 天気 -> 気温
		if(currentDispMode == PinpointListLine.PP_DISPMODE.WX) currentDispMode = PinpointListLine.PP_DISPMODE.TMP;
		// 気温 -> 風
		else if(currentDispMode == PinpointListLine.PP_DISPMODE.TMP) currentDispMode = PinpointListLine.PP_DISPMODE.WND;
		// 風 -> 天気
		else if(currentDispMode == PinpointListLine.PP_DISPMODE.WND) currentDispMode = PinpointListLine.PP_DISPMODE.WX;
	}
	/**
	 * Cycles weather, wind, temperature, then back to weather: the reverse of changeDispMode.
	 */
	public void changeDispModeGolf() {
		getViewCnt	= 0;
		animCancel	= false;

		// 天気 -> 風
		if(currentDispMode == PinpointListLine.PP_DISPMODE.WX) currentDispMode = PinpointListLine.PP_DISPMODE.WND;
		// 風 -> 気温
		else if(currentDispMode == PinpointListLine.PP_DISPMODE.WND) currentDispMode = PinpointListLine.PP_DISPMODE.TMP;
		// 気温 -> 天気
		else if(currentDispMode == PinpointListLine.PP_DISPMODE.TMP) currentDispMode = PinpointListLine.PP_DISPMODE.WX;
	}


	/**
	 * Same cycle as changeDispModeGolf.
	 */
	public void changeDispModeMountain() {
		getViewCnt	= 0;
		animCancel	= false;

		// 天気 -> 風
		if(currentDispMode == PinpointListLine.PP_DISPMODE.WX) currentDispMode = PinpointListLine.PP_DISPMODE.WND;
		// 風 -> 気温
		else if(currentDispMode == PinpointListLine.PP_DISPMODE.WND) currentDispMode = PinpointListLine.PP_DISPMODE.TMP;
		// 気温 -> 天気
		else if(currentDispMode == PinpointListLine.PP_DISPMODE.TMP) currentDispMode = PinpointListLine.PP_DISPMODE.WX;
	}


	public void setAnimCancel(boolean cancel) {
		animCancel = cancel;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PinpointListLine view;
		if(convertView == null) {
			// A new row must run initPinpointListLine before its setters, which return early while
			// its child views are null.
			view	= (PinpointListLine)inflater.inflate(resId, null);
			view.initPinpointListLine();
			inflateCnt++;
		}
		else view = (PinpointListLine)convertView;

		FcstDataSrf item = getItem(position);
		if (item != null) {
			String hour = utilTime.convUnixtime2Hour(item.getTime());
			String date = null;
			// Only the first hour of a day ("0") gets a date label. Other rows pass null, which
			// hides it.
			if(hour != null && hour.equals("0"))
				date = utilTime.convUnixtime2Date(item.getTime());

			view.setDate(date);
			view.setTime(hour);
			// setWx must come before setDispMode. It shows or hides the frames and sets the row's
			// no-data flag, which setDispMode reads.
			view.setWx(item.getWx(), item.getWxStr());
			view.setPrec(item.getPrec());
			view.setTemp(item.getTemp());
			view.setWnddir(item.getWnddir());
			view.setWndspd(item.getWndspd());

			// 全体をまとめて切り替える際の処理
			view.setDispMode(currentDispMode, getViewCnt, animCancel);
			view.setShadow(item.isLast());

			// Example: with 7 inflated rows, binds get ids 0 to 7. The eighth bind raises the
			// count to 8, above 7, so counting stops at -1.
			if (getViewCnt != -1) {
				getViewCnt++;
				if (getViewCnt > inflateCnt) {
					getViewCnt = -1;
				}
			}
		}

		return view;
	}
}
