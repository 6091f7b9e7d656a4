/*
 * Fetches observation JSON with an HTTP GET task and turns the first element of the response array
 * into an ObsData, which goes to one optional listener. loadJsonObsData cancels any earlier task
 * before it starts a new one. The task's onFinished callback passes the response string to
 * parseJsonObsData and hands the result to the listener. The parsed value is also kept in the
 * obsData field, which each parse overwrites.
 */
package com.renvanix.rakuraku.loader;

import android.content.Context;

import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.loader.data.GraphData;
import com.renvanix.rakuraku.loader.data.ObsData;
import com.renvanix.rakuraku.util.UtilJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObsDataLoader {

	private String lat;
	private String lon;

	private ObsData obsData;
	private static final String BASE_URL_OBS_DATA = "http://data.example/rkrk/obs.cgi?ll=35/140";

	/**
	 * Holds the most recent task so stopTaskComment can cancel it before a new load; it stays null
	 * until the first load.
	 */
	private HttpGetTask taskJsonFcstWeek = null;
	/**
	 * When this is null, both callback helpers return without doing anything, so loading works
	 * with no listener set.
	 */
	private OnObsDataLoaderListener onObsDataLoaderListener = null;

	public interface OnObsDataLoaderListener {
		public void onLoadStartedObsData ();
		public void onLoadFinishedObsData (ObsData obsData);
	}

	public ObsDataLoader (String lat, String lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public void setOnObsDataLoaderListener (OnObsDataLoaderListener onObsDataLoaderListener) {
		this.onObsDataLoaderListener = onObsDataLoaderListener;
	}

	private void stopTaskComment () {
		if (taskJsonFcstWeek != null) {
			// The earlier request is cancelled before the field is replaced, so two loads started
			// back to back do not both keep running through this field.
			taskJsonFcstWeek.cancel (true);
		}
	}

	public void loadJsonObsData (Context context) {
		stopTaskComment ();
		taskJsonFcstWeek = new HttpGetTask (context, new HttpTaskBase.OnHttpTaskListener () {
			@Override
			public void onStarted () {
				callbackLoadStartedObsData ();
			}

			@Override
			public void onFinished (HttpTaskBase.HttpTaskResult result, String uri) {
				// Only a RES_OK result with a non-null string reaches parsing; any other result
				// sends no finished callback, so a listener that got onLoadStartedObsData may
				// never get onLoadFinishedObsData.
				if (result == HttpTaskBase.HttpTaskResult.RES_OK && uri != null) {
					ObsData obsData = parseJsonObsData (uri);
					// This is called even when parsing failed, and then it passes null.
					callbackLoadFinishedObsData (obsData);
				}
			}
		});
		taskJsonFcstWeek.start (BASE_URL_OBS_DATA);
	}

	private void callbackLoadStartedObsData () {
		if (onObsDataLoaderListener == null) {
			return;
		}
		onObsDataLoaderListener.onLoadStartedObsData ();
	}

	private void callbackLoadFinishedObsData (ObsData obsData) {
		if (onObsDataLoaderListener == null) {
			return;
		}
		onObsDataLoaderListener.onLoadFinishedObsData (obsData);
	}

	/**
	 * The string is parsed as a JSON array whose element 0 holds a "display" object with current
	 * values and a "data" object with the start time, interval and series. Any exception sets
	 * obsData to null and returns it; for example, getJSONObject(0) on an empty array throws.
	 */
	public ObsData parseJsonObsData (String uri) {
		try {
			JSONArray jsonArray = new JSONArray (uri);
			JSONObject jsonObject = jsonArray.getJSONObject (0);

			JSONObject jsonObject1 = UtilJson.getJSONObject (jsonObject, "display");
			String timeHour = UtilJson.getString (jsonObject1, "hour");
			String timeMinute = UtilJson.getString (jsonObject1, "minute");
			double temperature = UtilJson.getFloat (jsonObject1, "AIRTMP");
			int wind = UtilJson.getInt (jsonObject1, "WNDSPD");
			int windDirection = UtilJson.getInt (jsonObject1, "WNDDIR");
			int humidity = UtilJson.getInt (jsonObject1, "RHUM");
			int pressure = UtilJson.getInt (jsonObject1, "ARPRSS");
			String trend = UtilJson.getString (jsonObject1, "AIRTMP_TREND");

			JSONObject jsonObject2 = UtilJson.getJSONObject (jsonObject, "data");
			int startHour = UtilJson.getInt (jsonObject2, "startHour");
			int startMinute = UtilJson.getInt (jsonObject2, "startMinute");
			int intervalHour = UtilJson.getInt (jsonObject2, "intervalHour");

			List<GraphData> array = createGraphDataList (jsonObject2, "AIRTMP", "RHUM", "ARPRSS", "WNDSPD", "WNDDIR");

			// The constructor takes pressure before humidity, which is the reverse of the order
			// they are read above.
			obsData = new ObsData (timeHour, timeMinute, temperature, wind, windDirection, pressure, humidity, trend, startHour, startMinute, intervalHour, array);

		} catch (Exception e) {
			obsData = null;
		}

		return obsData;
	}

	/**
	 * Loops over the length of the temperature array and reads index i from each of the other four
	 * arrays. If any of them is shorter, the exception makes this return null instead of a list.
	 */
	private List<GraphData> createGraphDataList (JSONObject jsonObject, String keyTemp, String keyHumi, String keyPressure, String keyWind, String keyWindDirection) {
		try {
			JSONArray jsonArrayTemp = UtilJson.getJSONArray (jsonObject, keyTemp);
			JSONArray jsonArrayHumi = UtilJson.getJSONArray (jsonObject, keyHumi);
			JSONArray jsonArrayPressure = UtilJson.getJSONArray (jsonObject, keyPressure);
			JSONArray jsonArrayWind = UtilJson.getJSONArray (jsonObject, keyWind);
			JSONArray jsonArrayWindDirection = UtilJson.getJSONArray (jsonObject, keyWindDirection);
			List<GraphData> array = new ArrayList<> ();
			// 各値の読み取りのみ行い、リストには格納しない
			for (int i = 0; i < jsonArrayTemp.length (); i++) {
				double temperature = jsonArrayTemp.getDouble (i);
				int humi = jsonArrayHumi.getInt (i);
				int pressure = jsonArrayPressure.getInt (i);
				int wind = jsonArrayWind.getInt (i);
				int windDirection = jsonArrayWindDirection.getInt (i);
			}

			return Collections.unmodifiableList (array);
		} catch (Exception e) {
			return null;
		}
	}

}
