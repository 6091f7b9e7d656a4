/*
 * One period of the longer mountain forecast. Holiday, sunrise, sunset and image URL come from
 * JSON through DataClassBase, while the weather values, time and two int values are passed in. A
 * MountainDataRisk can be attached afterwards with setMountainDataRisk; until then
 * getMountainDataRisk returns null.
 */
package com.renvanix.rakuraku.loader.data;

import org.json.JSONObject;

public class MountainDataMrf extends DataClassBase {
	private final int holiday;                 // 祝日区分
	private final String sunrise;              // 日の出時刻
	private final String sunset;               // 日没時刻
    private final String img_url;
	private final String wx;
	private final String wxStr;
	private final String time;
	private final int telopResId;
	private int titleBgResId;
	private MountainDataRisk mountainDataRisk;

	public MountainDataMrf(JSONObject mrf, String wx, String wxStr, String time, int telopResId, int titleBgResId){
		this.holiday = getInt(mrf, "holiday");
		// A missing or unreadable sunrise or sunset becomes the string 999, not null, so callers
		// should compare against that value. A missing holiday gives NODATA -1, which isHoliday
		// reads as false.
		this.sunrise = getString(mrf, "SUNRISE", "999");
		this.sunset = getString(mrf, "SUNSET", "999");
		this.img_url = getString(mrf, "IMG_URL", null);
		this.wx = wx;
		this.wxStr = wxStr;
		this.time = time;
		this.telopResId = telopResId;
		this.titleBgResId = titleBgResId;
	}

	public String getTime() {
		return time;
	}
	public int getHoliday() {
		return holiday;
	}
	public String getWx() {
		return wx;
	}
	public String getWxStr() {
		return wxStr;
	}
	public String getSunrise() {
		return sunrise;
	}
	public String getSunset() {
		return sunset;
	}
	public String getImg_url() {
		return img_url;
	}

	public boolean isHoliday() {
		return (1 == holiday);
	}
	
	public int getTitleBgResId(){
		return titleBgResId;
	}

	public MountainDataRisk getMountainDataRisk(){
		return mountainDataRisk;
	}

	public void setMountainDataRisk(MountainDataRisk risk){
		mountainDataRisk = risk;
	}
}
