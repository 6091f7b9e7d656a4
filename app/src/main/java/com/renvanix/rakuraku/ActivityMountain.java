/*
 * Shows the mountain forecast for one location, chosen by the "keylatlon" and "title" values in
 * the launching Intent. onCreate reads those values, registers a loader listener and fetches the
 * MountainData for the key. It then looks up the views and wires the buttons before filling three
 * areas from the data: the risk areas, the today time-slot grid (srf list) and the weekly rows
 * (mrf list). createMountainSrf sets hide_firstday_flag, and createMountainMrf reads it to shift
 * its day columns. The today and week buttons toggle which container is visible, and taps on the
 * click area cycle each slot tile through telop, wind and temperature using mode_flag.
 */
package com.renvanix.rakuraku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.common.MonthlyResource;
import com.renvanix.rakuraku.common.MountainTelopResource;
import com.renvanix.rakuraku.common.TelopResource;
import com.renvanix.rakuraku.loader.MountainDataLoader;
import com.renvanix.rakuraku.loader.MultipleLocationDataLoaderBase;
import com.renvanix.rakuraku.loader.data.MountainData;
import com.renvanix.rakuraku.loader.data.MountainDataMrf;
import com.renvanix.rakuraku.loader.data.MountainDataSrf;
import com.renvanix.rakuraku.mountain.MountainRisk;
import com.renvanix.rakuraku.mountain.MountainRiskContentsArea;
import com.renvanix.rakuraku.util.UtilCalendar;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.FukidashiView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 山岳のActivityを表示する
 */
public class ActivityMountain extends ActivityBase {

	/**
	 * Range used by convErrorTemp: a parsed temperature below -99 or above 99 is replaced by
	 * defstr, while both ends themselves are kept.
	 */
	private final static int TEMP_MIN = -99;
	private final static int TEMP_MAX = 99;
	/**
	 * Range used by convErrorWind: a parsed wind speed below 0 or above 99 is replaced by defstr.
	 */
	private final static int WIND_SPD_MIN = 0;
	private final static int WIND_SPD_MAX = 99;

	/**
	 * getDayColor compares the value from UtilCalendar.getDayOfWeek() with SATURDAY, and the
	 * holiday field of an mrf entry with HOLIDAY; a holiday takes precedence over Saturday.
	 */
	private final static int SATURDAY = 6;
	private final static int HOLIDAY = 1;


	private ButtonBack button_back;
	private FukidashiView button_today, button_week;
	private RelativeLayout rootView_button;
	private LinearLayout rootView_mrf;
	private LinearLayout rootView_srf;
	private TextView footer_text;
	private UtilCalendar utilCalendar;

	/**
	 * Shared loader instance; onCreate reads the data for the key from it right after registering
	 * the listener.
	 */
	private MountainDataLoader mountainDataLoader = MountainDataLoader.getInstance();

	private String key = null;
	private String pointName = null;
	private TextView title = null;
	private TextView altitude = null;
	private RelativeLayout header_title = null;

	/**
	 * Three day columns of the today view; column 0 is the first forecast day and is hidden when
	 * that day is not today.
	 */
	private LinearLayout[] rootView_day_view = new LinearLayout[3];
	private RelativeLayout[] rootView_date = new RelativeLayout[3];
	private RelativeLayout[] rootView_fcst = new RelativeLayout[3];
	/**
	 * Twelve slot tiles, four per day column (00, 06, 12, 18), assigned in find() so that tile
	 * index = column * 4 + slot.
	 */
	private FrameLayout[] rootView_fcst_item = new FrameLayout[12];
	/**
	 * Time icons of the first column only, since only that column can start partway through the
	 * day.
	 */
	private ImageView[] time_icon = new ImageView[4];
	/**
	 * Per-column date, sunrise and sunset texts; createMountainMrf writes index i, or i + 1 when
	 * the first column is hidden.
	 */
	private TextView[] date = new TextView[3];
	private TextView[] sunrise = new TextView[3];
	private TextView[] sunset = new TextView[3];
	/**
	 * Reassigned for every inflated weekly row, so it only ever refers to the row currently being
	 * filled.
	 */
	private TextView[] text_mrf_telop = new TextView[3];
	/**
	 * Background icon of each slot tile, indexed like rootView_fcst_item.
	 */
	private ImageView[] back_telop = new ImageView[12];
	/**
	 * These week_* fields point at the views of the most recently inflated weekly row.
	 */
	private TextView week_date;
	private TextView week_day;
	private TextView week_sunrise;
	private TextView week_sunset;
	private ImageView week_back_telop;


	private Context context = this;

	/**
	 * One risk area per day column, fed from the first three mrf entries.
	 */
	private MountainRiskContentsArea[] mountainRiskContentsArea = new MountainRiskContentsArea[3];

	private TelopResource telopResource = TelopResource.getInstance();
	private MountainTelopResource mountainTelopResource = MountainTelopResource.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to be called before content is added, hence before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_mountain);

		this.setCheckTimeout(true);

		// key and pointName must be read first because the loader listener and getMountainData
		// below both use key.
		getIntentParams();

		initMountainDataLoader();

		MountainData mountainData = mountainDataLoader.getMountainData(key);

		utilCalendar = new UtilCalendar(context);

		MonthlyResource monthlyResource = new MonthlyResource();

		int mountainTitleId = monthlyResource.getMountainTitleResId();

		////////////////////////////////////////
		find();
		// setButton and setListener use the view fields assigned by find(), so find() must run
		// first.
		setButton();
		setListener();
		////////////////////////////////////////

		this.title.setText(pointName);
		// The altitude value is shown with an "m" suffix; for example 3000 becomes "3000m".
		this.altitude.setText(mountainData.getAltitude() + "m");
		header_title.setBackgroundResource(mountainTitleId);

		// createMountainSrf must run before createMountainMrf, because it decides
		// hide_firstday_flag, which createMountainMrf reads to place its day texts.
		createMountainRisk(mountainData.getMountainDataMrf());
		createMountainSrf(mountainData.getMountainDataSrf());
		createMountainMrf(mountainData.getMountainDataMrf());

	}

	/******************************
	 * 登山リスクの表示を作成する
	 * @param mountainDataMrfList
	 */
	private void createMountainRisk(List<MountainDataMrf> mountainDataMrfList) {

		// Fixed three iterations, so the mrf list needs at least three entries; entry i's risk
		// list goes to column i.
		for(int i = 0; i < 3; i ++) {

			MountainDataMrf mountainDataMrf = mountainDataMrfList.get(i);

			List<MountainRisk> mountainRiskList = mountainDataMrf.getMountainDataRisk().getMountainRiskList();

			mountainRiskContentsArea[i].setRiskList(mountainRiskList);

		}

	}

	//////////////////////////////////////////////////////////////////////////
	/**
	 * 山の天気を週間時刻に表示
	 *
	 */
	//////////////////////////////////////////////////////////////////////////
	private void createMountainMrf(List<MountainDataMrf> mountainDataMrfList) {

		// The time fields hold seconds, so they are multiplied by 1000 to get milliseconds.
		long startDate = Long.valueOf(mountainDataMrfList.get(0).getTime()) * 1000l;

		long currentDate = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);

		calendar.setTimeInMillis(currentDate);

		// Encodes the Tokyo calendar day as Y*10000 + M*100 + D, so a later day always gives a
		// larger integer and days compare as plain ints.
		int currentDateInt = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100  + calendar.get(Calendar.DAY_OF_MONTH);

		// The calendar is reused; from here on its fields reflect startDate, which the HOUR_OF_DAY
		// check below relies on.
		calendar.setTimeInMillis(startDate);

		int startDateInt = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100  + calendar.get(Calendar.DAY_OF_MONTH);

		// デフォルトは実体の 0 番目のインデックスが最初に表示される
		int startIdx = 0;

		if (startDateInt == currentDateInt) { // 同じ日の場合

			startIdx = 0; // 実体の 0 番目のインデックスが最初に表示される

		} else if (startDateInt < currentDateInt) { // 初日が過去日の場合

			// A first entry from an earlier day at 00:00 is skipped, so entry 1 fills the first
			// column; every other case starts at entry 0.
			if (calendar.get(Calendar.HOUR_OF_DAY) == 0) { // 初日が00時の場合

				startIdx = 1; // 実体の 1 番目のインデックスが最初に表示される

			} else { // 初日が06時,12時,18時の場合

				startIdx = 0; // 実体の 0 番目のインデックスが最初に表示される

			}

		} else { // 初日が未来日の場合

			startIdx = 0; // 実体の 0 番目のインデックスが最初に表示される

		}

		// defStr is the placeholder that convError returns for empty or "999" values, so comparing
		// against it detects missing data.
		String defStr = getString(R.string.defstr);

		// 3日
		for (int i = 0, j = startIdx; i < 3; i++, j++) {

			// When the first column is hidden, only i = 0 and i = 1 run, writing columns 1 and 2
			// from entries startIdx and startIdx + 1.
			if ((hide_firstday_flag) && (i == 2)) { // 最初の上部タイルを非表示にしている場合

				break;

			}

			String time = this.convError(mountainDataMrfList.get(j).getTime());

			if (time.equals(defStr)) { // 日付データなし判定

				date[hide_firstday_flag ? i + 1 : i].setText("-日(-)");

			} else { // 日付データあり

				// utilCalendar parses the time string once; the getters below read the date,
				// weekday, hour and minute from that parse.
				utilCalendar.setTime(time);

				if (hide_firstday_flag) { // 最初の上部タイルを非表示にしている場合

					date[i + 1].setText(utilCalendar.getDate() + "日(" + utilCalendar.getDayOfWeekString() + ")");

				} else { // 最初の上部タイルを表示している場合

					date[i].setText(utilCalendar.getDate() + "日(" + utilCalendar.getDayOfWeekString() + ")");

				}

			}

			String sunriseTime = this.convError(mountainDataMrfList.get(j).getSunrise());

			if (sunriseTime.equals(defStr)) { // 日昇データなし判定

				sunrise[hide_firstday_flag ? i + 1 : i].setText("-");

			} else { // 日昇データあり判定

				utilCalendar.setTime(sunriseTime);

				if (hide_firstday_flag) { // 最初の上部タイルを非表示にしている場合

					// "%d:%02d" pads only the minutes; for example hour 5 and minute 7 give
					// "5:07".
					sunrise[i + 1].setText(String.format(Locale.getDefault(), "%d:%02d", utilCalendar.getHour(), utilCalendar.getMinute()));

				} else { // 最初の上部タイルを表示している場合

					sunrise[i].setText(String.format(Locale.getDefault(), "%d:%02d", utilCalendar.getHour(), utilCalendar.getMinute()));

				}

			}

			String sunsetTime = this.convError(mountainDataMrfList.get(j).getSunset());

			if (sunsetTime.equals(defStr)) { // 日没データなし判定

				sunset[hide_firstday_flag ? i + 1 : i].setText("-");

			} else { // 日没データあり

				utilCalendar.setTime(sunsetTime);

				if (hide_firstday_flag) { // 最初の上部タイルを非表示にしている場合

					sunset[i + 1].setText(String.format(Locale.getDefault(), "%d:%02d", utilCalendar.getHour(), utilCalendar.getMinute()));

				} else { // 最初の上部タイルを表示している場合

					sunset[i].setText(String.format(Locale.getDefault(), "%d:%02d", utilCalendar.getHour(), utilCalendar.getMinute()));

				}

			}

		}

		// Entries from index 3 onward each become one weekly row, starting at 3 whatever startIdx
		// was; with three or fewer entries no rows are added.
		for(int i = 3; i < mountainDataMrfList.size(); i ++) {

			MountainDataMrf mountainDataMrf = mountainDataMrfList.get(i);

			LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

			// Each row is inflated fresh without a parent and appended to rootView_mrf in list
			// order.
			LinearLayout view = (LinearLayout)layoutInflater.inflate(R.layout.mountain_mrf_item, null);

			week_date = (TextView) view.findViewById(R.id.date_text);
			week_day = (TextView) view.findViewById(R.id.day_text);
			week_sunrise = (TextView) view.findViewById(R.id.sunrise_text);
			week_sunset = (TextView) view.findViewById(R.id.sunset_text);

			text_mrf_telop[0] = (TextView) view.findViewById(R.id.list_telop1);
			text_mrf_telop[1] = (TextView) view.findViewById(R.id.list_telop2);
			text_mrf_telop[2] = (TextView) view.findViewById(R.id.list_telop3);

			week_back_telop = (ImageView) view.findViewById(R.id.back_telop);

			if (convError(mountainDataMrf.getTime()).equals(defStr)) { // 日付なし

				week_date.setText("-");

				week_day.setText("-");

			} else { // 日付あり

				utilCalendar.setTime(mountainDataMrf.getTime());

				week_date.setText("" + utilCalendar.getDate());
				// getDayColor picks the holiday colour first, then the Saturday colour, else the
				// weekday colour.
				week_date.setTextColor(getDayColor(utilCalendar.getDayOfWeek(), mountainDataMrf.getHoliday()));
				utilCalendar.setTime(mountainDataMrf.getTime());
				week_day.setText("(" + utilCalendar.getDayOfWeekString() + ")");
				week_day.setTextColor(getDayColor(utilCalendar.getDayOfWeek(), mountainDataMrf.getHoliday()));
			}

			if (convError(mountainDataMrf.getSunrise()).equals(defStr)) { // 日昇データなし

				week_sunrise.setText("-");

			} else { // 日昇データあり

				utilCalendar.setTime(mountainDataMrf.getSunrise());

				week_sunrise.setText(String.format(Locale.getDefault(), "%d:%02d", utilCalendar.getHour(), utilCalendar.getMinute()));

			}

			if (convError(mountainDataMrf.getSunset()).equals(defStr)) { // 日没データなし

				week_sunset.setText("-");

			} else { // 日没データあり

				utilCalendar.setTime(mountainDataMrf.getSunset());

				week_sunset.setText(String.format(Locale.getDefault(), "%d:%02d", utilCalendar.getHour(), utilCalendar.getMinute()));
			}

			String wx = mountainDataMrf.getWx();

			String wxStr = mountainDataMrf.getWxStr();

			// When either the weather code or its text is empty, the row gets the "nodata"
			// background and line with no telop text, is added, and the loop moves on.
			if (this.isEmpty(wxStr) || this.isEmpty(wx)) {

				text_mrf_telop[0].setVisibility(View.GONE);
				text_mrf_telop[1].setVisibility(View.GONE);
				text_mrf_telop[2].setVisibility(View.GONE);

				view.setBackgroundResource(
				    telopResource.getFcstWeekLineBg("nodata"));

				week_back_telop.setImageResource(
				  telopResource.getFcstWeekLine("nodata"));

				rootView_mrf.addView(view);

				continue;

			}

			// The text is split on line breaks, and line j goes to text_mrf_telop[j], an array
			// with three entries.
			String[] wxStrs = wxStr.split("\n");

			// length counts characters without line breaks and picks the sizes. Above 9 gives 18
			// (16 for the middle line), 7 to 9 gives 20/18, and a single line gives 30. Three
			// lines give 25/20; two short lines keep the layout size. For example, "A\nBB\nC" has
			// length 4 and three lines, so it gets 25, 20, 25.
			int length = wxStr.replaceAll("\n", "").length();

			for(int j = 0; j < wxStrs.length; j ++) {

				if (length > 9) {

					if (j == 1) {
						text_mrf_telop[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					} else {
						text_mrf_telop[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					}

				} else if (length > 6) {

					if (j == 1) {
						text_mrf_telop[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					} else {
						text_mrf_telop[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					}

				} else if (wxStrs.length == 1) {

					text_mrf_telop[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);

				} else if (wxStrs.length == 3) {

					if (j == 1) {
						text_mrf_telop[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					} else {
						text_mrf_telop[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
					}

				}

				setTelopText(text_mrf_telop[j], wxStrs[j]);

			}

			// Row background and line image are both looked up by the weather code wx.
			view.setBackgroundResource(telopResource.getFcstWeekLineBg(wx));

			week_back_telop.setImageResource(telopResource.getFcstWeekLine(wx));

			rootView_mrf.addView(view);

		}
	}

	/******************************
	 * 山岳時系列フォーキャストを作成する
	 * @param mountainDataSrfList
	 */
	private void createMountainSrf(List<MountainDataSrf> mountainDataSrfList) {

		// Uses the same seconds-to-milliseconds conversion and Y*10000 + M*100 + D day encoding as
		// createMountainMrf.
		long startTime = Long.valueOf(mountainDataSrfList.get(0).getTime()) * 1000l;
		long nowTime = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);

		calendar.setTimeInMillis(nowTime);

		int nowDate =  calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100  + calendar.get(Calendar.DAY_OF_MONTH);

		calendar.setTimeInMillis(startTime);

		int startDate = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100  + calendar.get(Calendar.DAY_OF_MONTH);

		// 表示開始位置を求める
		int dispStartIndex = 0; // 表示を開始するデータのインデックス
		int dispStartSlot = 0; // 表示を開始する枠の位置 0:00時 1:06時 2:12時 3:18時 4:初日を表示しない

		// Every path ends in break, so the block runs exactly once; the break inside the first
		// branch skips the slot search when the first day is not today.
		do {

			// 日付チェック
			if (startDate - nowDate != 0) { // 初日が非同日の場合

				// 表示しない処理を行う
				this.rootView_day_view[0].setVisibility(View.GONE);

				hide_firstday_flag = true; // 最初の上部タイルは非表示
				dispStartIndex = 0; // 初日は先頭から始める
				dispStartSlot = 4; // 初日の枠はすべて描画しない

				break;

			} else {

				// 描画開始トリガが 00,06,12,18 のどれかを求める
				if (startTime <= nowTime) { // フォーキャスト最古日時が過去の場合

					dispStartIndex = 0; // 初期化

					// 現在時刻に最も近い過去の日時データを求める
					for (int i = 0; i < mountainDataSrfList.size(); i++) {

						MountainDataSrf mountainDataSrf = mountainDataSrfList.get(i);

						long itemDate = Long.valueOf(mountainDataSrf.getTime()) * 1000l;

						if (nowTime < itemDate) {

							// Entry 0 is not later than now in this branch, so the match is at i
							// >= 1 and i - 1 is never negative.
							dispStartIndex = i - 1; // 1個前のフォーキャストを指す
							break;

						}
					}

					// 描画開始オフセットから時間を算出する
					MountainDataSrf mountainDataSrf = mountainDataSrfList.get(dispStartIndex);

					long itemDate = Long.valueOf(mountainDataSrf.getTime()) * 1000l;

					calendar.setTimeInMillis(itemDate);

					int hour = calendar.get(Calendar.HOUR_OF_DAY);

					// Each forecast hour maps to its slot; any hour other than 0, 6, 12 or 18
					// falls back to slot 0.
					if (hour == 0) {

						dispStartSlot = 0;

					} else if (hour == 6) {

						dispStartSlot = 1;

					} else if (hour == 12) {

						dispStartSlot = 2;

					} else if (hour == 18) {

						dispStartSlot = 3;

					} else {

						dispStartSlot = 0;

					}

				} else { // フォーキャスト最古日時が未来の場合

					// 描画開始オフセットから時間を算出する
					MountainDataSrf mountainDataSrf = mountainDataSrfList.get(0);

					long itemDate = Long.valueOf(mountainDataSrf.getTime()) * 1000l;

					calendar.setTimeInMillis(itemDate);

					int hour = calendar.get(Calendar.HOUR_OF_DAY);

					if (hour == 0) {

						dispStartSlot = 0;

					} else if (hour == 6) {

						dispStartSlot = 1;

					} else if (hour == 12) {

						dispStartSlot = 2;

					} else if (hour == 18) {

						dispStartSlot = 3;

					} else {

						dispStartSlot = 0;

					}

				}

			}

			break;

		} while (true);

		// 開始位置までの時間アイコンを非表示にする処理
		switch (dispStartSlot) {
		case 0:

			this.time_icon[0].setVisibility(View.GONE); // 1個目の時間アイコンを非表示にする

			break;

		case 1:

			this.time_icon[0].setVisibility(View.GONE); // 1個目の時間アイコンを非表示にする

			this.time_icon[1].setVisibility(View.GONE); // 2個目の時間アイコンを非表示にする

			break;

		case 2:

			this.time_icon[0].setVisibility(View.GONE); // 1個目の時間アイコンを非表示にする

			this.time_icon[1].setVisibility(View.GONE); // 2個目の時間アイコンを非表示にする

			this.time_icon[2].setVisibility(View.GONE); // 3個目の時間アイコンを非表示にする

			break;

		case 3:

			this.time_icon[0].setVisibility(View.GONE); // 1個目の時間アイコンを非表示にする

			this.time_icon[1].setVisibility(View.GONE); // 2個目の時間アイコンを非表示にする

			this.time_icon[2].setVisibility(View.GONE); // 3個目の時間アイコンを非表示にする

			this.time_icon[3].setVisibility(View.GONE); // 4個目の時間アイコンを非表示にする

			break;

		default:

			break;

		}

		// 表示処理開始
		for (int i = 0; i < rootView_fcst_item.length; i++) {

			if (i < dispStartSlot) { // 途中開始時刻以前の場合

				rootView_fcst_item[i].setVisibility(View.GONE);
				continue;

			}

			// Once the list is used up, every remaining tile is hidden; the index only advances at
			// the end of the loop body, so it stays past the end.
			if (mountainDataSrfList.size() <= dispStartIndex) { // データが不足している場合

				rootView_fcst_item[i].setVisibility(View.GONE);
				continue;
			}

			MountainDataSrf mountainDataSrf = mountainDataSrfList.get(dispStartIndex);

			String wx = mountainDataSrf.getWx();

			String wxStr = mountainDataSrf.getWxStr();

			FrameLayout view = rootView_fcst_item[i];

			TextView telop1 = (TextView) view.findViewById(R.id.text_telop1);
			TextView telop2 = (TextView) view.findViewById(R.id.text_telop2);
			TextView telop3 = (TextView) view.findViewById(R.id.text_telop3);
			TextView temp   = (TextView) view.findViewById(R.id.text_temp);
			TextView wndspd = (TextView) view.findViewById(R.id.text_wndspd);

			// An empty code or text shows the "nodata" background and icon with all telop lines
			// hidden.
			if (this.isEmpty(wxStr) || this.isEmpty(wx)) {

				telop1.setVisibility(View.GONE);
				telop2.setVisibility(View.GONE);
				telop3.setVisibility(View.GONE);

				view.setBackgroundResource(
				    mountainTelopResource.getMountainBg("nodata"));

				back_telop[i].setImageResource(
				    mountainTelopResource.getMountainIcon("nodata"));

			} else {

				String[] wxStrs = wxStr.split("\n");

				// A single line is shown at 30, and three lines are sized by their total length.
				// Other line counts set no telop text here, so the views keep their layout state.
				if (wxStrs.length == 1) { // 改行コード無し

					telop1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);

					setTelopText(telop1, wxStrs[0]);

					telop2.setVisibility(View.GONE);
					telop3.setVisibility(View.GONE);

				} else if (wxStrs.length == 3) { // 改行コード2個

					int length = wxStr.replaceAll("\n", "").length();

					// Each pass sets the same three sizes, so the loop gives the same result as
					// one pass; the thresholds match the weekly rows (above 9, 7 to 9, otherwise).
					for(int j = 0; j < wxStrs.length; j ++) {

						if (length > 9) {

							telop1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
							telop2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
							telop3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

						} else if (length > 6) {

							telop1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
							telop2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
							telop3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);

						} else {

							telop1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
							telop2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
							telop3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
						}

					}

					setTelopText(telop1, wxStrs[0]);
					setTelopText(telop2, wxStrs[1]);
					setTelopText(telop3, wxStrs[2]);

				}

				view.setBackgroundResource(mountainTelopResource.getMountainBg(wx));

				// Code "131" is shown with the icon for "101"; the background still uses "131".
				if(wx.equals("131")) {
					back_telop[i].setImageResource(mountainTelopResource.getMountainIcon("101"));

				} else {
					back_telop[i].setImageResource(mountainTelopResource.getMountainIcon(wx));
				}

			}

			// 最高気温 最低気温
			String mint = this.convErrorTemp(mountainDataSrf.getMint());
			String maxt = this.convErrorTemp(mountainDataSrf.getMaxt());

			String defStr = getString(R.string.defstr);

			temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

			// With both values present, equal ones show "X℃前後" and different ones a range, e.g.
			// mint "5", maxt "12" gives "5℃〜12℃"; with one missing, only the other is shown.
			if (mint.equals(defStr) && maxt.equals(defStr)) {

				temp.setVisibility(View.GONE);

			} else if (mint.equals(defStr) && !maxt.equals(defStr)) { // 最低気温が '-' で、最高気温が存在する場合

				temp.setVisibility(View.VISIBLE);
				temp.setText(maxt + "℃");

			} else if (!mint.equals(defStr) && maxt.equals(defStr)) { // 最高気温が '-' で、最低気温が存在する場合

				temp.setVisibility(View.VISIBLE);
				temp.setText(mint + "℃");

			} else { // 最低気温、最高気温が存在する場合

				temp.setVisibility(View.VISIBLE);

				if(mint.equals(maxt)) { // 最低気温、最高気温が同じ値の場合

					temp.setText(mint + "℃前後");

				} else { // 最低気温、最高気温が異なる値の場合

					temp.setText(mint + "℃〜" + maxt + "℃");

				}

			}

			// 風速
			String wndspdStr = this.convErrorWind(mountainDataSrf.getWndspd());

			wndspd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

			wndspd.setVisibility(View.VISIBLE);

			wndspd.setText(wndspdStr);

			// Temperature and wind are filled and then hidden, so every tile starts on the telop
			// view; changeDispMode reveals them in turn.
			temp.setVisibility(View.GONE);

			view.findViewById(R.id.frame_wind).setVisibility(View.GONE);

			// Advances to the next entry for the next visible tile.
			dispStartIndex++;
		}

	}

	/**
	 * telop のText表示を設定する
	 * @param telop
	 * @param value
	 */
	private void setTelopText(TextView telop, String value) {

		// A null line hides its TextView instead of showing empty text.
		if (value != null) {

			telop.setText(value);
			telop.setVisibility(View.VISIBLE);

		} else {

			telop.setVisibility(View.GONE);

		}

	}

	//////////////////////////////////////////////////////////////////////////
	/**
	 * 値が undef の場合は defStr に置き換える
	 *
	 * @return String 値
	 */
	//////////////////////////////////////////////////////////////////////////
	public String convError(String val) {

		// Empty input and the sentinel "999" both become defStr; any other value is returned
		// unchanged, not reformatted.
		if (this.isEmpty(val)) {
			return getString(R.string.defstr);
		}

		if (val.equals("999")) {
			return getString(R.string.defstr);
		}

		return val;

	}

	//////////////////////////////////////////////////////////////////////////
	/**
	 * 気温の異常値をエラーに置き換える
	 *
	 * @return String 最高気温,最低気温
	 */
	//////////////////////////////////////////////////////////////////////////
	public String convErrorTemp(String val) {

		if (this.isEmpty(val)) {
			return getString(R.string.defstr);
		}

		if (val.equals("999")) {
			return getString(R.string.defstr);
		}

		// The sentinel check runs before parsing, so "999" never reaches the range test.
		float temp = this.convFloat(val);

		// For example "-100" gives defStr, while "25.5" is returned as the original string "25.5".
		if ((temp < TEMP_MIN) || (TEMP_MAX < temp)) {
			return getString(R.string.defstr);
		}

		return val;

	}

	//////////////////////////////////////////////////////////////////////////
	/**
	 * 風速の異常値をエラーに置き換える
	 *
	 * @return String 値
	 */
	//////////////////////////////////////////////////////////////////////////
	public String convErrorWind(String val) {

		if (this.isEmpty(val)) {
			return getString(R.string.defstr);
		}

		if (val.equals("999")) {
			return getString(R.string.defstr);
		}

		float wind = this.convFloat(val);

		// For example "-1" or "120" gives defStr, while "12" is returned as "12".
		if ((wind < WIND_SPD_MIN) || (WIND_SPD_MAX < wind)) {
			return getString(R.string.defstr);
		}

		return val;

	}

	//////////////////////////////////////////////////////////////////////////
	/**
	 * String 型を float 型に変換する 小数型に変換して返します
	 *
	 * @return float 変換後の数値
	 */
	//////////////////////////////////////////////////////////////////////////
	protected float convFloat(String val) {

		float ret  = -999;
		// Float.parseFloat throws NumberFormatException on text that is not a number, and this
		// method does not catch it.
		Float tmp = Float.parseFloat(val);

		if (tmp == null) {
			return ret;
		}

		ret = tmp;

		return ret;

	}

	//////////////////////////////////////////////////////////////////////////
	/**
	 * 曜日色を取得する
	 *
	 * @return int 色
	 */
	//////////////////////////////////////////////////////////////////////////
	private int getDayColor(int dayOfWeek, int holiday) {

		// Holiday is checked first, so a Saturday that is also a holiday gets the holiday colour.
		if (holiday == HOLIDAY) { // 祝日の場合

			return this.getResourceColor(R.color.daycolor_holiday_weekly);

		} else { // 祝日以外の場合

			if (dayOfWeek == SATURDAY) { // 土曜日の場合

				return this.getResourceColor(R.color.daycolor_saturday_weekly);

			} else { // 土曜日以外の場合

				return this.getResourceColor(R.color.daycolor_weekday_weekly);

			}

		}
	}

	/******************************
	 * MountainDataLoaderを初期化する
	 */
	private void initMountainDataLoader() {

		// Registers a callback for this key. On a successful load with a valid parse, it fills
		// pointName from the GPS city when the Intent gave no title. A failed load or an invalid
		// parse returns without changing anything.
		mountainDataLoader.addListener(key, new MultipleLocationDataLoaderBase.OnMulDataLoaderListener() {

			// 読み込み完了
			@Override
			public void onFinished(boolean success) {

				if(!success) {
					return;
				}

				if(!mountainDataLoader.parseIsValid()) {
					return;
				}

				// ポイント名の指定が無い場合はGPS情報から取得する
				if(isEmpty(pointName)) {

					GpsLocation gpsLocation = GpsLocation.getInstance();

					pointName = gpsLocation.getCity();
				}

			}
			@Override
			public void onStarted() {
			}

		});


	}

	/******************************
	 * 今日、週間ボタン設定
	 */
	private void setButton() {

		// Both buttons use the same drawables and colours; switchStatus(true/false) selects the on
		// or off look.
		this.button_today.setParams(
		    R.drawable.button_golf_on,
		    R.drawable.button_golf_off,
		    R.drawable.button_golf_tap,
		    R.color.wave_wind_button_color_on,
		    R.color.wave_wind_button_text_color_on,
		    R.color.wave_wind_button_text_color_off);

		this.button_week.setParams(
		    R.drawable.button_golf_on,
		    R.drawable.button_golf_off,
		    R.drawable.button_golf_tap,
		    R.color.wave_wind_button_color_on,
		    R.color.wave_wind_button_text_color_on,
		    R.color.wave_wind_button_text_color_off);

		this.button_today.setText(R.string.mountain_today);
		this.button_week.setText(R.string.mountain_week);

		this.button_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Today mode shows the slot grid (srf), hides the weekly rows (mrf) and sets the
				// matching footer text.
				button_today.switchStatus(true);
				button_week.switchStatus(false);
				rootView_mrf.setVisibility(View.GONE);
				rootView_srf.setVisibility(View.VISIBLE);

				footer_text.setText(R.string.mountain_footer_msg);
			}
		});

		this.button_week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Week mode is the mirror image, showing the weekly rows and its own footer text.
				button_today.switchStatus(false);
				button_week.switchStatus(true);
				rootView_mrf.setVisibility(View.VISIBLE);
				rootView_srf.setVisibility(View.GONE);

				footer_text.setText(R.string.mountain_footer_week_msg);
			}
		});

		// The screen opens in today mode.
		this.rootView_mrf.setVisibility(View.GONE);
		this.rootView_srf.setVisibility(View.VISIBLE);
		this.button_today.switchStatus(true);
		this.button_week.switchStatus(false);

	}

	//////////////////////////////////////////////////////////////////////////
	// リスナー
	//////////////////////////////////////////////////////////////////////////
	private void setListener() {

		this.button_back.removeMargin();

		this.button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		// Taps on the click area cycle the tiles' display mode; changeDispMode ignores them
		// outside today mode.
		this.findViewById(R.id.clickarea).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					changeDispMode();

			}
		});

	}

	//////////////////////////////////////////////////////////////////////////
	// 表示モード(天気 - 風速 - 気温)切り替え
	//////////////////////////////////////////////////////////////////////////
	private int mode_flag = 0;
	private boolean hide_firstday_flag = false;

	private void changeDispMode() {

		// Only acts while the today grid is visible, so taps in week mode leave mode_flag
		// unchanged.
		if (this.rootView_srf.getVisibility() != View.VISIBLE) {
			return;
		}

		for (int i = 0; i < rootView_fcst_item.length; i++) {

			FrameLayout view = rootView_fcst_item[i];

			View view1 = view.findViewById(R.id.frame_telop);
			View view2 = view.findViewById(R.id.frame_wind);
			View view3 = view.findViewById(R.id.text_temp);

			// Mode 0 fades telop out and wind in, mode 1 wind to temperature, and mode 2
			// temperature back to telop, so tiles start on telop and the first tap shows wind.
			if (mode_flag == 0) {
				startAnim(view1, view2, view3);
			} else if (mode_flag == 1) {
				startAnim(view2, view3, view1);
			} else if (mode_flag == 2) {
				startAnim(view3, view1, view2);
			}
		}

		// Wraps 3 back to 0.
		mode_flag++;
		if (mode_flag == 3) {
			mode_flag = 0;
		}

	}

	/**
	 * Clears animations still running on all three views, hides view3 at once, then fades view1
	 * out. When that fade ends, view1 is hidden and view2 is shown and faded in.
	 */
	private void startAnim(final View view1, final View view2, final View view3) {

		view1.clearAnimation();
		view2.clearAnimation();
		view3.clearAnimation();

		view3.setVisibility(View.GONE);

		Animation anim1;

		anim1 = new ModAlphaAnim(1f, 0f, 0, 200, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				view1.setVisibility(View.GONE);
				view2.setVisibility(View.VISIBLE);

				view2.startAnimation(new ModAlphaAnim(0f, 1f, 0, 200));
			}

		});

		view1.startAnimation(anim1);

	}

	//////////////////////////////////////////////////////////////////////////
	// 変数、Activityの生成等
	//////////////////////////////////////////////////////////////////////////
	private void find() {

		// Resolves every view field; this needs setContentView to have run.
		this.title = (TextView)findViewById(R.id.title);
		this.altitude = (TextView)findViewById(R.id.altitude);
		this.header_title = (RelativeLayout)findViewById(R.id.header_title);
		this.rootView_button = (RelativeLayout) this.findViewById(R.id.header_mountain);
		this.button_today = (FukidashiView) rootView_button.findViewById(R.id.button_today);
		this.button_week = (FukidashiView) rootView_button.findViewById(R.id.button_week);
		this.rootView_mrf = (LinearLayout) findViewById(R.id.mountain_mrf);
		this.rootView_srf = (LinearLayout) findViewById(R.id.mountain_srf);
		this.rootView_day_view[0] = (LinearLayout) rootView_srf.findViewById(R.id.mountain_day_view1);
		this.rootView_day_view[1] = (LinearLayout) rootView_srf.findViewById(R.id.mountain_day_view2);
		this.rootView_day_view[2] = (LinearLayout) rootView_srf.findViewById(R.id.mountain_day_view3);

		for(int i = 0; i < 3; i ++) {

			// The three day columns share child ids, so each lookup is scoped to its own column
			// view.
			this.rootView_fcst[i] = (RelativeLayout) rootView_day_view[i].findViewById(R.id.mountain_fcst);
			this.rootView_date[i] = (RelativeLayout) rootView_day_view[i].findViewById(R.id.mountain_date);
			this.mountainRiskContentsArea[i] = (MountainRiskContentsArea) rootView_day_view[i].findViewById(R.id.mountain_risk_contents_area);
			// The help button of each risk area opens ActivityMountainRiskDetail.
			this.mountainRiskContentsArea[i].findViewById(R.id.button_help_risk).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ActivityMountain.this, ActivityMountainRiskDetail.class);
					ActivityMountain.this.startActivity(intent);

				}
			});

			this.date[i] = (TextView)  this.rootView_date[i].findViewById(R.id.date_text);
			this.sunrise[i] = (TextView) this.rootView_date[i].findViewById(R.id.sunrise_text);
			this.sunset[i] = (TextView) this.rootView_date[i].findViewById(R.id.sunset_text);

		}

		// Tile index = column * 4 + slot, the order the srf loop fills them in.
		this.rootView_fcst_item[0] = (FrameLayout) rootView_fcst[0].findViewById(R.id.mountain_fcst_item00);
		this.rootView_fcst_item[1] = (FrameLayout) rootView_fcst[0].findViewById(R.id.mountain_fcst_item06);
		this.rootView_fcst_item[2] = (FrameLayout) rootView_fcst[0].findViewById(R.id.mountain_fcst_item12);
		this.rootView_fcst_item[3] = (FrameLayout) rootView_fcst[0].findViewById(R.id.mountain_fcst_item18);

		this.rootView_fcst_item[4] = (FrameLayout) rootView_fcst[1].findViewById(R.id.mountain_fcst_item00);
		this.rootView_fcst_item[5] = (FrameLayout) rootView_fcst[1].findViewById(R.id.mountain_fcst_item06);
		this.rootView_fcst_item[6] = (FrameLayout) rootView_fcst[1].findViewById(R.id.mountain_fcst_item12);
		this.rootView_fcst_item[7] = (FrameLayout) rootView_fcst[1].findViewById(R.id.mountain_fcst_item18);

		this.rootView_fcst_item[8] = (FrameLayout) rootView_fcst[2].findViewById(R.id.mountain_fcst_item00);
		this.rootView_fcst_item[9] = (FrameLayout) rootView_fcst[2].findViewById(R.id.mountain_fcst_item06);
		this.rootView_fcst_item[10] = (FrameLayout) rootView_fcst[2].findViewById(R.id.mountain_fcst_item12);
		this.rootView_fcst_item[11] = (FrameLayout) rootView_fcst[2].findViewById(R.id.mountain_fcst_item18);

		// Only the first column's icons are kept, matching the icons hidden by start slot in
		// createMountainSrf.
		this.time_icon[0] = (ImageView) rootView_fcst[0].findViewById(R.id.time_icon00);
		this.time_icon[1] = (ImageView) rootView_fcst[0].findViewById(R.id.time_icon06);
		this.time_icon[2] = (ImageView) rootView_fcst[0].findViewById(R.id.time_icon12);
		this.time_icon[3] = (ImageView) rootView_fcst[0].findViewById(R.id.time_icon18);


		for(int i = 0; i < this.rootView_fcst_item.length; i ++) {

			this.back_telop[i] = (ImageView)this.rootView_fcst_item[i].findViewById(R.id.image_telop);

		}

		this.button_back = (ButtonBack) findViewById(R.id.button_back);

		this.footer_text = (TextView) findViewById(R.id.footer_text);

		// The same field is reassigned to each inflated row's image in createMountainMrf.
		this.week_back_telop = (ImageView) this.rootView_mrf.findViewById(R.id.back_telop);

	}

	/******************************
	 * Intentからパラメータを取得する
	 */
	private void getIntentParams() {

		// When the extras are not valid, key and pointName stay null.
		IntentExtra intentExtra = new IntentExtra(getIntent());

		if(!intentExtra.isValid()) {
			return;
		}

		key = intentExtra.getString("keylatlon");
		pointName = intentExtra.getString("title");

		// タイトルに':'以降が含まれる場合
		if(pointName.indexOf(":") != -1) {
			pointName = pointName.split(":")[0];
		}

	}

	@Override
	protected void finishActivity() {
		// Used by the back button; it ends the screen through the base class's finishAnim.
		this.finishAnim();
	}

	@Override
	void doReload() {
	}

}
