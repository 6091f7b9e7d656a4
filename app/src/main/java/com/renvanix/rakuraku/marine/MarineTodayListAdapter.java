/*
 * Feeds surface marine forecast items into MarineTodayLine rows for the weather, temperature and
 * wind list. The adapter holds the display mode and a per-call counter, and passes both to each
 * row so that a mode change animates as a cascade from the top. changeDispMode and reset rewind
 * the counter; setAnimCancel makes rows switch frames without animation.
 */
package com.renvanix.rakuraku.marine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.rakuraku.loader.data.MarineDataSrf;
import com.renvanix.rakuraku.marine.MarineTodayLine.MarineDispMode;
import com.renvanix.rakuraku.util.UtilTime;

import java.util.List;

/**
 * 船舶　波予報一覧 用アダプター
 */
public class MarineTodayListAdapter extends ArrayAdapter<MarineDataSrf> {

	private int resId;

	private LayoutInflater inflater;

	private UtilTime utilTime;

	/**
	 * The stagger index passed to each row; it becomes -1 once it passes the number of inflated
	 * rows, and later rows then get -1.
	 */
	private int getViewCnt = 0;

	private int inflateCnt = 0;

	private MarineDispMode currentDispMode = MarineDispMode.WIND;

	private boolean animCancel = false;



	/**
	 * コンストラクタ
	 * @param context 呼び出し元
	 * @param resourceID リソースのID
	 * @param objectsList リストデータ
	 */
	public MarineTodayListAdapter(Context context, int resourceID, List<MarineDataSrf> objectsList) {

		super(context, resourceID, objectsList);

		this.resId = resourceID;
		this.inflater =(LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		this.utilTime = new UtilTime(context);
	}

	/**
	 * Cycles WIND to WX to TEMP to WIND. On the TEMP step it stores WIND but returns WAVE, so the
	 * caller learns that a wave step comes before wind shows again. It also resets the counter and
	 * re-enables animation.
	 */
	public MarineDispMode changeDispMode() {

		this.getViewCnt = 0;
		this.animCancel = false;

		if(currentDispMode == MarineDispMode.WIND) {
			currentDispMode = MarineDispMode.WX;
		} else if(currentDispMode == MarineDispMode.WX) {
			currentDispMode = MarineDispMode.TEMP;
		} else if(currentDispMode == MarineDispMode.TEMP) {
			currentDispMode = MarineDispMode.WIND;

			return MarineDispMode.WAVE;
		}

		return currentDispMode;
	}

	public void reset() {
		this.getViewCnt = 0;
		this.inflateCnt = 0;
	}

	public void setAnimCancel(boolean cancel) {
		this.animCancel = cancel;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		MarineTodayLine view = (MarineTodayLine)convertView;

		//Viewがなかったら、新規作成
		if (view == null) {

			view = (MarineTodayLine)inflater.inflate(resId, null);
			// Binds the child views; the setters below depend on it.
			view.init();
			inflateCnt++;
		}

		//リストから要素を取得
		MarineDataSrf item = this.getItem(position);

		if (item != null) {

			//要素をTextViewにセット

			String unixtime = String.valueOf(item.getTime());
			String time = utilTime.convUnixtime2Hour(unixtime);

			// Only rows whose hour is "0" get a date, so the date marks the start of each day.
			String date = (time != null && time.equals("0")) ? utilTime.convUnixtime2Date(unixtime) : null;

			view.setDate(date);
			view.setTime(time);
			// Must precede setDispMode because it sets the row's nodata flag.
			view.setWx(item.getWx(), item.getWxstr());
			view.setPrec(item.getPrec());
			view.setTemp(item.getAirtmp());
			view.setWnddir(item.getWnddir());
			view.setWndspd(item.getWndspd());
			view.setDispMode(currentDispMode, getViewCnt, animCancel);
			view.setShadow(item.isLast());

			// コールする毎にviewCountを加算させる
			if(getViewCnt != -1) {
				// Post-increment compares the old value. With inflateCnt 5, rows get counts 0
				// through 5; the call that compares 5 pushes the counter to 6 and then sets it to
				// -1.
				if(getViewCnt++ >= inflateCnt) {
					getViewCnt = -1;
				}
			}
		}

		return view;
	}
}
