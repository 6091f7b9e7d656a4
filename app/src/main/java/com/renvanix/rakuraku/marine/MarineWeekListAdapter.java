/*
 * Binds weekly marine forecast items into FcstWeekListLine rows and toggles the list between WX
 * and DETAIL modes. For each item it formats the date and works out the weekday in the Asia/Tokyo
 * time zone, or falls back to a placeholder when the time field is missing. It then passes
 * temperatures, precipitation chance, weather and the mode to the row. The same getView counter as
 * the daily adapters staggers row animations; changeDispMode and reset rewind it, and
 * setAnimCancel switches animation off.
 */
package com.renvanix.rakuraku.marine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.rakuraku.fcstweeklist.FcstWeekListLine;
import com.renvanix.rakuraku.fcstweeklist.FcstWeekListLine.WEEKLIST_DISPMODE;
import com.renvanix.rakuraku.loader.data.MarineDataMrf;
import com.renvanix.rakuraku.util.UtilTime;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 船舶　波予報一覧 用アダプター
 */
public class MarineWeekListAdapter extends ArrayAdapter<MarineDataMrf> {

	private int resId;

	private LayoutInflater inflater;

	private UtilTime utilTime;

	/**
	 * The list starts in WX mode, and changeDispMode flips between WX and DETAIL.
	 */
	private WEEKLIST_DISPMODE currentDispMode = WEEKLIST_DISPMODE.WX;


	/**	・getViewCnt */
	private int getViewCnt = 0;

	/**	・inflateCnt */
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
	public MarineWeekListAdapter(Context context, int resourceID, List<MarineDataMrf> objectsList) {

		super(context, resourceID, objectsList);

		this.resId = resourceID;
		this.inflater =(LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		this.utilTime = new UtilTime(context);
	}

	/**
	 * ゲッター
	 * 一覧の表示設定を返す
	 * @return
	 */
	public WEEKLIST_DISPMODE getDispMode(){
		return this.currentDispMode;
	}

	/**
	 * 一覧の表示設定を切り替える
	 * @return
	 */
	public WEEKLIST_DISPMODE changeDispMode(){

		// Rewinding the counter and clearing the cancel flag makes the redraw after a toggle
		// animate again from the first row.
		this.getViewCnt = 0;
		this.animCancel = false;

		if(currentDispMode == WEEKLIST_DISPMODE.WX) {
			currentDispMode = WEEKLIST_DISPMODE.DETAIL;
		} else if(currentDispMode == WEEKLIST_DISPMODE.DETAIL) {
			currentDispMode = WEEKLIST_DISPMODE.WX;
		}
		return this.currentDispMode;
	}

	public void reset() {
		this.getViewCnt = 0;
		this.inflateCnt = 0;
	}

	public void setAnimCancel(boolean cancel) {
		this.animCancel = cancel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FcstWeekListLine view = (FcstWeekListLine)convertView;

		//Viewがなかったら、新規作成
		if (null == view) {

			view = (FcstWeekListLine)inflater.inflate(resId, null);
			// Binds the child views before the setters below.
			view.init();
			inflateCnt++;
		}

		//リストから要素を取得
		MarineDataMrf item = this.getItem(position);

		if (item != null) {

			//要素をTextViewにセット

			String unixtimeNow = item.getTime();
			String secUnixtime = "";

			// A true result means the time string is usable; null, empty, "999" and "null" fall
			// through to the placeholder date.
			if (ifError(unixtimeNow)) {

				secUnixtime = utilTime.convUnixtime2Date(unixtimeNow);

				utilTime.convUnixtime2Day(unixtimeNow);

	            // The time is epoch seconds, converted to milliseconds. DAY_OF_WEEK runs from 1
	            // for Sunday to 7 for Saturday, so youbi-1 gives 0 to 6.
	            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
				long unixTime = TimeUnit.SECONDS.toMillis(Long.valueOf(item.getTime()));
				cal.setTime(new Date(unixTime));

				int youbi = cal.get(Calendar.DAY_OF_WEEK);

				view.setDate(secUnixtime, youbi-1, item.getHoliday());
			} else {
				// "-" with weekday -999 and holiday 0 are the values passed when the time field is
				// unusable.
				view.setDate("-", -999, 0);
			}

			view.setMaxMinTemp(item.getMaxt(),item.getMint());
			view.setPop(item.getPop());
			view.setWeekTelop(item.getWx());
			view.setShadow(item.isLast());
			view.setWeekListDispMode(currentDispMode, getViewCnt, animCancel);

			// コールする毎にviewCountを加算させる
			if(getViewCnt != -1) {
				// Same stagger counter as the daily adapters: with inflateCnt 3, rows get 0
				// through 3, then -1 until reset or a mode change.
				if(getViewCnt++ >= inflateCnt) {
					getViewCnt = -1;
				}
			}
		}

		return view;
	}

	/**
	 * ifError
	 * 実データが空やエラーでないか
	 * @param String date
	 * @return boolean
	 */
	private boolean ifError(String date) {

		// Starts as usable, and each empty or sentinel match below turns it false.
		boolean ifReturn = true;

		if ((null == date) || (date.length() <= 0)) {
			ifReturn = false;
		} else if (date.equals("999")) {
			ifReturn = false;
		}  else if (date.equals("999")) {
			ifReturn = false;
		}  else if (date.equals("null")) {
			ifReturn = false;
		}  else if (date.equals("")) {
			ifReturn = false;
		}

		return ifReturn;
	}
}
