/*
 * Binds surface marine forecast items into MarineTodayLine rows for the wave list. It fills the
 * same fields as the today adapter plus wave direction, height and icon, and always puts the row
 * in wave mode. A getView counter staggers the wave frame's slide-in from the top row; reset
 * rewinds it, and setAnimCancel makes rows show the frame at once.
 */
package com.renvanix.rakuraku.marine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.rakuraku.loader.data.MarineDataSrf;
import com.renvanix.rakuraku.util.UtilTime;

import java.util.List;

/**
 * 船舶　波予報一覧 用アダプター
 */
public class MarineTodayWaveListAdapter extends ArrayAdapter<MarineDataSrf> {

	private int resId;

	private LayoutInflater inflater;

	private UtilTime utilTime;

	private int getViewCnt = 0;

	private int inflateCnt = 0;

	/**
	 * 	・animCancel
	 * 	falseの時、アニメーションする
	 */
	private boolean animCancel = false;


	/**
	 * コンストラクタ
	 * @param context 呼び出し元
	 * @param resourceID リソースのID
	 * @param objectsList リストデータ
	 */
	public MarineTodayWaveListAdapter(Context context, int resourceID, List<MarineDataSrf> objectsList) {

		super(context, resourceID, objectsList);

		this.resId = resourceID;
		this.inflater =(LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		this.utilTime = new UtilTime(context);
	}

	public void setAnimCancel(boolean cancel) {
		this.animCancel = cancel;
	}

	public void reset() {
		this.getViewCnt = 0;
		this.inflateCnt = 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		MarineTodayLine view = (MarineTodayLine)convertView;

		//Viewがなかったら、新規作成
		if (view == null) {

			view = (MarineTodayLine)inflater.inflate(resId, null);
			// Binds the child views before any setter runs.
			view.init();
			inflateCnt++;
		}

		//リストから要素を取得
		MarineDataSrf item = this.getItem(position);

		if (item != null) {

			//要素をTextViewにセット

			String unixtime = String.valueOf(item.getTime());
			String time = utilTime.convUnixtime2Hour(unixtime);

			// A date is shown only on the hour-0 row of each day.
			String date = (time != null && time.equals("0")) ? utilTime.convUnixtime2Date(unixtime) : null;
			view.setDate(date);
			view.setTime(time);
			// Runs before setDispModeWave because it decides nodata, which hides the wave frame.
			view.setWx(item.getWx(), item.getWxstr());
			view.setPrec(item.getPrec());
			view.setTemp(item.getAirtmp());
			view.setWnddir(item.getWnddir());
			view.setWndspd(item.getWndspd());
			view.setWaveParams(item.getNamiType(), item.getWavedir(), item.getWaveHeightStr(), item.getWaveheight());
			// Rows always use the wave frame here, so no display mode is tracked in this adapter.
			view.setDispModeWave(getViewCnt, animCancel);
			// Uses the wave-list last flag rather than isLast, so the shadow falls under this
			// list's final row.
			view.setShadow(item.isWaveLast());

			// コールする毎にviewCountを加算させる
			if(getViewCnt != -1) {
				// With inflateCnt 4, counts 0 through 4 are passed, then -1 until reset.
				if(getViewCnt++ >= inflateCnt) {
					getViewCnt = -1;
				}
			}
		}

		return view;
	}
}
