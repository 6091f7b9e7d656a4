/*
 * Tide table view for one day, used both as the list header and as tide list rows. After inflation
 * init must be called before any other method, since every setter writes to child views found
 * there. Each setter loads a time string into the shared UtilCalendar and reads fields back, so
 * the calendar holds only the last loaded time. Empty or no-data inputs show DEF_STR instead.
 */
package com.renvanix.rakuraku.marine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.util.UtilCalendar;
import com.renvanix.rakuraku.view.ModRelativeLayout;

import java.util.Locale;

public class MarineTideView extends ModRelativeLayout {

	/**
	 * Holiday flag value that selects the holiday colour in getDayColor.
	 */
	private final static int HOLIDAY = 1;			// 休日
	/**
	 * Day-of-week value from UtilCalendar that selects the Saturday colour when the holiday flag
	 * is not set.
	 */
	private final static int SATURDAY = 6;			// 土曜

	/**
	 * Shared by setDate, setChoseki and convUnixtime2Str; each calls setTime before reading, so no
	 * state carries over between calls.
	 */
	private UtilCalendar utilCalendar = null;
	private View layout_date = null;
	private TextView text_date = null;				// 日付
	private TextView text_day = null;				// 曜日
	private TextView text_choseki = null;			// 潮回り
	private TextView text_lowtide1 = null;			// 干潮１
	private TextView text_lowtide2 = null;			// 干潮２
	private TextView text_hightide1 = null;			// 満潮１
	private TextView text_hightide2 = null;			// 満潮２
	private TextView text_sunrise = null;			// 日の出
	private TextView text_sunset = null;			// 日の入
	

	/**
	 * コンストラクタ
	 * @param context Context
	 */
	public MarineTideView(Context context) {
		super(context);
		utilCalendar = new UtilCalendar(context);
	}
	
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param attrs Attrs
	 */
	public MarineTideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		utilCalendar = new UtilCalendar(context);
	}
	
	/**
	 * 初期化
	 */
	public void init() {
		// ビュー取り出し
		initWidgets();
	}
	
	/**
	 * 日付設定
	 * @param time 日付・時刻文字列
	 * @param holiday 休日判定
	 */
	public void setDate(String time, int holiday) {
		// With no time, the date and the weekday show DEF_STR in the weekday colour.
		if (isEmptyOrNodata(time)) {
			text_date.setText(DEF_STR);
			String week = String.format("(%s)", DEF_STR);
			text_day.setText(week);
			
			int color = getColor(R.color.daycolor_weekday_weekly);
			text_date.setTextColor(color);
			text_day.setTextColor(color);
		} else {
			utilCalendar.setTime(time);
			
			// 日
			int date = utilCalendar.getDate();
			// getDate returns -1 when it has no day, which shows DEF_STR; day 5 with weekday W
			// gives "5" and "(W)".
			text_date.setText((date != -1) ? String.valueOf(date) : DEF_STR);
			// （曜日）
			String week = String.format("(%s)", utilCalendar.getDayOfWeekString());
			text_day.setText(week);

			// 曜日・休日判定で色付け
			int color = getDayColor(utilCalendar.getDayOfWeek(), holiday);
			// The holiday flag wins over Saturday, so a Saturday flagged as a holiday gets the
			// holiday colour.
			text_date.setTextColor(color);
			text_day.setTextColor(color);
		}
	}

	/**
	 * 潮回り設定
	 * @param time Unixtime
	 * @param choseki 潮回り
	 */
	public void setChoseki(String time, String choseki) {
		// Both time and phase are needed; if either is missing, only DEF_STR is shown and the date
		// prefix is skipped.
		if (isEmptyOrNodata(time) || isEmptyOrNodata(choseki)) {
			text_choseki.setText(DEF_STR);
			return;
		}
		
		String date = "";
		int month = -1;
		int day = -1;
		String week = "";
		
		if (isEmptyOrNodata(time)) {
			date += DEF_STR + " ";
		} else {
			utilCalendar.setTime(time);
			
			// For month 3, day 14 and weekday W the text becomes "3/14(W) " followed by the phase.
			month = utilCalendar.getMonth();
			day = utilCalendar.getDate();
			week = utilCalendar.getDayOfWeekString();
			
			// ○/○(曜日)
			date = String.format(Locale.getDefault(), "%d/%d(%s) ", month, day, week);
		}
		
		if (isEmptyOrNodata(choseki)) {
			date += DEF_STR;
		} else {
			date += choseki;
		}
		
		text_choseki.setText(date);
	}
	
	/**
	 * 潮回り設定
	 * @param choseki 潮回り
	 */
	public void setChoseki(String choseki){
		// Row form: the phase alone, or DEF_STR when it is empty, with no date prefix.
		text_choseki.setText(isEmptyOrNodata(choseki) ? DEF_STR : choseki);
	}
	
	/**
	 * 潮種類設定
	 * @param lowtide1	干潮１
	 * @param lowtide2	干潮２
	 * @param hightide1	満潮１
	 * @param hightide2	満潮２
	 */
	public void setTide(String lowtide1, String lowtide2, String hightide1, String hightide2) {
		// Each of the four times is converted on its own, so a missing one shows DEF_STR without
		// affecting the others.
		text_lowtide1.setText(convUnixtime2Str(lowtide1));
		text_lowtide2.setText(convUnixtime2Str(lowtide2));
		text_hightide1.setText(convUnixtime2Str(hightide1));
		text_hightide2.setText(convUnixtime2Str(hightide2));
	}
	
	/**
	 * UnixtimeをH:mm形式の文字列に変換
	 * @param time Unixtime
	 * @return H:mm形式のテキスト
	 */
	private String convUnixtime2Str(String time) {
		if (isEmptyOrNodata(time)) {
			return DEF_STR;
		}
		
		utilCalendar.setTime(time);
		
		int hour = utilCalendar.getHour();
		int min = utilCalendar.getMinute();
		
		// Either part at -1 means the calendar could not read the time. Otherwise hour 6 and
		// minute 5 give "6:05": the hour is unpadded and the minute is padded to two digits.
		if (hour == -1 || min == -1) {
			return DEF_STR;
		}
		
		return String.format(Locale.getDefault(), "%d:%02d", hour, min);
	}
	
	/**
	 * 日の出・日の入設定
	 * @param sunrise 日の出Unixtime
	 * @param sunset 日の入Unixtime
	 */
	public void setSunriseSunset(String sunrise, String sunset) {
		text_sunrise.setText(convUnixtime2Str(sunrise));
		text_sunset.setText(convUnixtime2Str(sunset));
	}
	
	/**
	 * タイドビューの縦サイズを指定
	 */
	public void adjust(int height) {
		
		// Sets the date area's height to the given pixels with content width; init must run first,
		// since layout_date is found there. These params replace the ones from the layout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				height);

		layout_date.setLayoutParams(layoutParams);
	}
	
	/**
	 * 曜日・休日判定で色付け
	 * @param dayOfWeek Date.DAY_OF_WEEK
	 * @param holiday 休日判定
	 */
	private int getDayColor(int dayOfWeek, int holiday) {
		int color;
		// Tries the holiday colour first, then the Saturday colour, then the weekday colour; the
		// result is a colour value as passed to setTextColor.
		if (holiday == HOLIDAY) {
			// 休日 ⇒ 赤
			color = getColor(R.color.daycolor_holiday_weekly);
		} else {
			// 土曜日 ⇒ 青
			if (dayOfWeek == SATURDAY) {
				color = getColor(R.color.daycolor_saturday_weekly);
			} else {
				// 平日 ⇒ 黒
				color = getColor(R.color.daycolor_weekday_weekly);
			}
		}
		return color;
	}
	
	/**
	 * 　ヘッダーモード設定
	 * @param isHeader true:ヘッダー表示 false:通常表示
	 */
	public void setHeaderMode(boolean isHeader) {
		// Header mode keeps the date area's space but hides it, and removes the weekday entirely;
		// row mode shows all three again.
		if (isHeader) {
			// 日付
			layout_date.setVisibility(View.INVISIBLE);
			text_date.setText("-");
			text_date.setVisibility(View.INVISIBLE);
			// 曜日
			text_day.setVisibility(View.GONE);
		} else {
			layout_date.setVisibility(View.VISIBLE);
			text_date.setVisibility(View.VISIBLE);
			text_day.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * ビュー取り出し
	 */
	private void initWidgets() {
		// レイアウト
		layout_date = findViewById(R.id.layout_date);
		// 日付
		text_date = (TextView)findViewById(R.id.text_date);
		// 曜日
		text_day = (TextView)findViewById(R.id.text_day);
		// 潮回り
		text_choseki = (TextView)findViewById(R.id.text_choseki);
		// 干潮
		text_lowtide1 = (TextView)findViewById(R.id.text_lowtide1);
		text_lowtide2 = (TextView)findViewById(R.id.text_lowtide2);
		// 満潮
		text_hightide1 = (TextView)findViewById(R.id.text_hightide1);
		text_hightide2 = (TextView)findViewById(R.id.text_hightide2);
		// 日の出
		text_sunrise = (TextView)findViewById(R.id.text_sunrise);
		// 日の入
		text_sunset = (TextView)findViewById(R.id.text_sunset);
	}
}
