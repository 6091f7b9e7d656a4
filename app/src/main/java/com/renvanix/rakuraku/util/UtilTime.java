/*
 * Turns Unix times, given as decimal-second strings, into Japan-time display text using the app's
 * string resources, and also provides a simple stopwatch. Each public convUnixtime2 method picks a
 * ConvType and passes it to conv, which builds a Calendar through createCalendar and formats the
 * needed fields. Empty or unparsable input gives the default_string resource, and a failure during
 * formatting gives null. Without resources, getStr yields null for every formatted result.
 */
package com.renvanix.rakuraku.util;

import android.content.Context;
import android.content.res.Resources;

import com.renvanix.rakuraku.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class UtilTime {

	/**
	 * Null when the constructor got a null context; getStr then returns null and getDay returns
	 * "-".
	 */
	private Resources res = null;

	/*****************************************************************
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 *****************************************************************/
	public UtilTime(Context context) {
		if (context != null) {
			res = context.getResources();
		}
	}

	/*****************************************************************
	 * プライベートメンバ
	 *****************************************************************/
	private long start_time;

	/** 処理開始時間のセット
	 */
	public void startTime() {
		this.start_time = System.currentTimeMillis();
	}

	/** 処理時間(ミリ秒)
	 * @return 処理時間(ミリ秒)を返す
	 */
	public long stopTime() {
		// If startTime was never called, start_time is 0, so the result is the current epoch time
		// in milliseconds.
		return System.currentTimeMillis() - this.start_time ;
	}

	public String convUnixtime2DateAndTime(String unixtime) {
		return conv(ConvType.DATE_TIME, unixtime);
	}

	public String convUnixtime2MonthDate(String unixtime) {
		return conv(ConvType.MONTH_DATE, unixtime);
	}

	public String convUnixtime2Date(String unixtime) {
		return conv(ConvType.DATE, unixtime);
	}

	public String convUnixtime2Day(String unixtime) {
		return conv(ConvType.DAY, unixtime);
	}

	public String convUnixtime2Time(String unixtime) {
		return conv(ConvType.TIME, unixtime);
	}

	public String convUnixtime2Hour(String unixtime) {
		return conv(ConvType.HOUR, unixtime);
	}

	public String convUnixtime2DateDayTime(String unixtime) {
		return conv(ConvType.DATE_DAY_TIME, unixtime);
	}

	public String convUnixtime2DateDayHour(String unixtime) {
		return conv(ConvType.DATE_DAY_HOUR, unixtime);
	}

	public String convUnixtime2DateOnly(String unixtime) {
		return conv(ConvType.DATE_ONLY, unixtime);
	}


	/*
	 * 秒単位のUNIX時刻から日本時間のCalendarを生成する
	 * 変換できない場合はnullを返す
	 */
	public Calendar createCalendar(String unixtime) {
		Calendar cal = null;

		try {
            //入ってくる値は秒単位のUnixTimeだがJavaのCalendarはミリ秒単位。
            long times = TimeUnit.SECONDS.toMillis(Long.valueOf(unixtime));
            //表記をタイムゾーンとLocaleで変換
            Date now = new Date(times);
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
			cal = Calendar.getInstance(timeZone, Locale.JAPAN);

            cal.setTimeZone(timeZone);
            //変換後日時を代入
            cal.setTime(now);

		} catch (Exception e) {
			cal = null;
		}

		return cal;
	}

	/**
	 * Null or empty input, or input that does not parse, returns defstr; any exception thrown
	 * later returns null. For example, "0" with DATE_TIME passes month 1, date 1, hour 9 and
	 * minute 0 to str_format_date_time.
	 */
	private String conv(ConvType type, String unixtime) {
		String ret = null;

		try {
			String defstr = getStr(R.string.default_string);
			if ((unixtime == null) || (unixtime.equals(""))) return defstr;

			Calendar cal = createCalendar(unixtime);
			if(cal == null) return defstr;

			int month  = cal.get(Calendar.MONTH ) +1;
			int date   = cal.get(Calendar.DATE  );
			int hour   = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);

			//曜日 SUN:1 から始まる
			int youbi = cal.get(Calendar.DAY_OF_WEEK);

			switch (type) {
				case MONTH_DATE    : ret = getStr(R.string.str_format_date, month, date); break;
				// DATE and DATE_ONLY both return only the day of the month as a number.
				case DATE     : ret = String.valueOf(date); break;
				case TIME     : ret = getStr(R.string.str_format_time, hour , minute); break;
				case HOUR     : ret = String.valueOf(hour);    break;
				case DATE_TIME     : ret = getStr(R.string.str_format_date_time , month , date   , hour , minute); break;
				// This format gets the hour, not the minute, after the weekday.
				case DATE_DAY_TIME : ret = getStr(R.string.str_format_date_day_time , month , date   , getDay(youbi) , hour); break;
                case DATE_DAY_HOUR : ret = getStr(R.string.str_format_date_day_hour, date, getDay(youbi), hour); break;
				case DATE_ONLY     : ret = String.valueOf(date); break;
				case DAY               : ret = getDay(youbi); break;
				default            : ret = defstr; break;
			}
		} catch (Exception e) {
			ret = null;
		}

		return ret;
	}

	//曜日を文字列で
	private String getDay(int data) {
		if (res == null) {
			return "-";
		}
		//曜日 SUN:1 から始まる
		int index = data -1;
		String[] ts = res.getStringArray(R.array.weekdays);
		if((index>= 0)&&(ts.length > index)) {
			return ts[index];
		}
		return "-";
	}

	private String getStr(int strId, Object... data) {
		try {
			if (res != null) {
				return res.getString(strId, data);
			}
		} catch (Exception e) {
		}
		return null;
	}

	private enum ConvType {
		MONTH_DATE,
		DATE,
		TIME,
		HOUR,
		DATE_TIME,
		DATE_DAY_TIME,
		DATE_DAY_HOUR,
		DATE_ONLY,
		DAY,

    }
}
