/*
 * Decides whether data stamped with a unixtime is stale, comparing it with the current time in
 * Asia/Tokyo. The result is 1 when the current day of the month differs from the integer parsed
 * from UtilTime's conversion of the timestamp. It is also 1 when they match and the hour is 18 or
 * later. Otherwise, including a null timestamp, the result is 0.
 */
package com.renvanix.rakuraku.common;

import android.content.Context;

import com.renvanix.rakuraku.util.UtilTime;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CheckExpireDate {

	private UtilTime utilTime;

	public CheckExpireDate(Context context) {
		this.utilTime = new UtilTime(context);
	}

	public   int check(String unixtime) {
		if (unixtime == null) {
			return 0;
		}
		int result = 0;
		int currentDate= getCurrentDate();
		int currentHour= getCurrentHour();
		String fileTxt = utilTime.convUnixtime2Date(unixtime);
		// If the conversion gives null, filDate stays 0, which never equals a day of the month (1
		// to 31), so the result is 1.
		int filDate = 0;
		if(fileTxt!=null){
			filDate = Integer.valueOf(fileTxt);
		}

		if(currentDate != filDate){
			result = 1;
		}else{
			// Example with matching days: at 17:59 the hour is 17, giving 0; at 18:00 the hour is
			// 18, giving 1.
			if(currentHour >= 18 ){
				result = 1;
			}else{
				result = 0;
			}
		}

		return result;
	}

	/**
	 * Returns only the day of the month, so dates a month apart with the same day number compare
	 * as equal.
	 */
	private  int getCurrentDate(){
		long now = System.currentTimeMillis();
		Calendar jst = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
		jst.setTimeInMillis(now);
		int currentDate= jst.get(Calendar.DATE);
		return currentDate;
	}

	private int getCurrentHour(){
		long now = System.currentTimeMillis();
		Calendar jst = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
		jst.setTimeInMillis(now);
		return jst.get(Calendar.HOUR_OF_DAY);
	}
}
