/*
 * Immutable holder for one day's weekly forecast entry: date, weekday, holiday flag, a week info
 * object and a weather image resource id. All are set once in the constructor and read only
 * through getters.
 */
package com.renvanix.rakuraku.fcstweeklist;

import com.renvanix.rakuraku.loader.FcstWeekInfo;

/**
 * FcstWeekListInfo 週間予報のそれぞれの情報を保持
 */
public class FcstWeekListInfo {
	private final int date;
	private final int day;
	private final int holiday;
	private final FcstWeekInfo fcstWeekInfo;
	private final int telopResId;

	public FcstWeekListInfo(int date, int day, int holiday,
			FcstWeekInfo fcstWeekInfo, int telopResId) {
		this.date = date;
		this.day = day;
		this.holiday = holiday;
		this.fcstWeekInfo = fcstWeekInfo;
		this.telopResId = telopResId;
	}

	public int getDate() {
		return date;
	}
	public int getDay() {
		return day;
	}
	public int getHoliday() {
		return holiday;
	}
	public FcstWeekInfo getFcstWeekInfo() {
		return fcstWeekInfo;
	}
	public int getTelopResId() {
		return telopResId;
	}

}
