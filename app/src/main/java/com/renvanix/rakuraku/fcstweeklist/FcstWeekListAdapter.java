/*
 * Binds forecast entries, one per row, into weekly list rows. It reuses or inflates a row view,
 * turns the entry's Unix-seconds time into a date string and weekday index, and pushes
 * temperatures, precipitation chance, weather key and last-row shadow into the row. It also holds
 * the list-wide display mode, which changeDispMode toggles. A counter gives each rebound row its
 * position in the staggered switch animation; the counter is reset on each toggle and stops once
 * it passes the number of rows inflated so far.
 */
package com.renvanix.rakuraku.fcstweeklist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.rakuraku.fcstweeklist.FcstWeekListLine.WEEKLIST_DISPMODE;
import com.renvanix.rakuraku.loader.data.FcstDataMrf;
import com.renvanix.rakuraku.util.UtilTime;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * FcstWeekListAdapter
 * 週間予報
 * ListViewのリスト表示用のArrayAdapter
 */
public class FcstWeekListAdapter extends ArrayAdapter<FcstDataMrf> {
	private int resId;//リソースID
	private LayoutInflater inflater;//レイアウトインフレーター
	//現在の表示モード
	private WEEKLIST_DISPMODE currentDispMode = WEEKLIST_DISPMODE.WX;
	/**
	 * Rows bound since the last mode toggle, handed to each row as its animation delay index; -1
	 * means counting has stopped.
	 */
	private int getViewCnt = 0;
	/**
	 * Number of distinct row views created so far, used as the upper bound for the delay index.
	 */
	private int inflateCnt = 0;
	private boolean animCancel = false;

	private UtilTime utilTime;

	/**
	 * コンストラクタ
	 * @param context
	 * 				コンテキスト
	 * @param textViewResourceId
	 * 				リソースID
	 * @param items
	 * 				行データ
	 */
	public FcstWeekListAdapter(Context context, int textViewResourceId, List<FcstDataMrf> items) {
		super(context, textViewResourceId, items);
		resId = textViewResourceId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		utilTime = new UtilTime(context);
	}

	/**
	 * Besides flipping WX and DETAIL, it clears the counter and the cancel flag so the next redraw
	 * animates rows again from delay index 0.
	 */
	public WEEKLIST_DISPMODE changeDispMode() {
		getViewCnt = 0;
		animCancel = false;
		if(currentDispMode == WEEKLIST_DISPMODE.WX) {
			currentDispMode = WEEKLIST_DISPMODE.DETAIL;
		} else if(currentDispMode == WEEKLIST_DISPMODE.DETAIL) {
			currentDispMode = WEEKLIST_DISPMODE.WX;
		}
		return currentDispMode;
	}

	public void setAnimCancel(boolean animCancel) {
		this.animCancel = animCancel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its previous content and its own stored mode, which
		// setWeekListDispMode compares against the list mode.
		FcstWeekListLine line = (FcstWeekListLine)convertView;

		if(line == null){
			// The layout must inflate to a FcstWeekListLine. init binds the child views and runs
			// only for new rows, so inflateCnt counts distinct row views.
			line = (FcstWeekListLine)inflater.inflate(resId, null);

			//週間予報の一行の初期化処理
			line.init();
			inflateCnt ++;
		}

		// データを取得。listviewデータ用の構造体
		FcstDataMrf item = getItem(position);
		if (item != null) {
			// A rejected time gives the date "-" and weekday -999, which the row's weekday lookup
			// prints as "( - )".
			if(ifError(item.getTime())) {
				//時間デコード
				String strDate = utilTime.convUnixtime2Date(item.getTime());
				//曜日デコード
				Calendar cal = Calendar.getInstance(
						TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
				// unixtimeを変換
				long lTime = TimeUnit.SECONDS.toMillis(Long.valueOf(item.getTime()));
				cal.setTime(new Date(lTime));
				// 日付を設定
				line.setDate(strDate, cal.get(Calendar.DAY_OF_WEEK) - 1, item.getHoliday());
			}
			else {
				line.setDate("-", -999, 0);
			}

			//最高・最低気温
			line.setMaxMinTemp(item.getMaxt(), item.getMint());

			//降水確率
			line.setPop(item.getPop());

			//天気
			line.setWeekTelop(item.getWx());

			//影
			line.setShadow(item.isLast());
			Log.v("", "islast:" + item.isLast() + "time:" + item.getTime());

			//表示モードセット
			line.setWeekListDispMode(currentDispMode, getViewCnt, animCancel);
			//インクリメント前の値がinflate数に達したらカウント終了
			if(getViewCnt != -1) {
				// The post-increment compares the old value. With inflateCnt 5, rows get indices 0
				// to 5; after the row given 5 the counter becomes -1, and later rows receive -1.
				if(getViewCnt ++ >= inflateCnt) {
					getViewCnt = -1;
				}
			}
		}

		return line;
	}

	/**
	 * 文字列が期待する値となっているかのチェック
	 * @param str
	 * 			チェック対象文字列
	 * @return
	 * 		true / false
	 */
	private boolean ifError(String str) {
		// Accepts a time string unless it is null, empty, "999" or the literal text "null".
		if(str == null || str.length() <= 0) {
			return false;
		}
		if(str.equals("999")) {
			return false;
		}
		if(str.equals("999")) {
			return false;
		}
		if(str.equals("null")) {
			return false;
		}
		if(str.equals("")) {
			return false;
		}
		return true;
	}
}
