/*
 * Singleton loader for observation JSON that covers several points in one request, built on
 * MultipleLocationDataLoaderBase. Callers add points to the shared url and take it with
 * getJsonUrl. The response body then comes back to parseJson along with that same url as key. Each
 * array element is stored in obsDataHash under the point string at the same position in the url's
 * parameter list, and getObsData reads it from there.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.loader.data.GraphData;
import com.renvanix.rakuraku.loader.data.ObsData2;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 実況データのjsonの取得・解析を行う<br>
 */
public class ObsDataLoader2  extends MultipleLocationDataLoaderBase {

	private static final String BASE_URL = "http://data.example/rkrk/obs.cgi";

	/**
	 * Created eagerly and returned by getInstance, so its url, stored data and error flag are
	 * shared by every caller.
	 */
	private static ObsDataLoader2 instance = new ObsDataLoader2 ();

	private ConcurrentHashMap<String, ObsData2> obsDataHash = new ConcurrentHashMap<> ();

	private ObsDataLoader2 () {
	}

	public static ObsDataLoader2 getInstance () {
		return instance;
	}

	/**
	 * 解析した実況データを返却します.<br>
	 * 
	 * @param key 取得したい地点のデータ(AWS_18_2770_012 or 35/135)
	 * @return 
	 */
	public ObsData2 getObsData (String key) {
		// ConcurrentHashMap rejects null keys, so a null key makes this check throw a
		// NullPointerException rather than return null.
		if (!containsKey (key)) {
			return null;
		}
		return obsDataHash.get (key);
	}

	@Override
	protected boolean containsKey (String key) {
		return obsDataHash.containsKey (key);
	}

	@Override
	protected void resetJsonUrl () {
		// The base url has no query, so the first added point gets the "?ll=" or mountain prefix
		// from getSeparator and each later point gets ",".
		url = BASE_URL;
	}

	@Override
	protected void clearData () {
		if (obsDataHash == null || obsDataHash.size () <= 0) {
			return;
		}
		Iterator<String> iterator = obsDataHash.keySet ().iterator ();
		while (iterator.hasNext ()) {
			String key = iterator.next ();
			obsDataHash.remove (key);
		}
		obsDataHash.clear ();
	}

	@Override
	public void parseJson (String obsJson, boolean isMountain, String key) {
		// An empty or null body only sets the error flag and leaves the stored entries untouched.
		if (obsJson == null || obsJson.equals ("")) {
			setError (true);
			return;
		}
		try {
			JSONArray jsonArray = new JSONArray (obsJson);
			for (int i=0; i<jsonArray.length (); i++) {
				JSONObject jsonObject = UtilJson.getJSONObject (jsonArray, i);
				// Splits the url on "=" and takes the i-th comma-separated item. For example,
				// "?ll=35.3/139.4,35/139" gives "35/139" for i=1. A mountain url contains two "="
				// signs, so it would give null, and that is why the next lines replace the key.
				String createKey = createKey (key, i);
				if (isMountain) {
					// Mountain responses store every element under the OBS card type name, so when
					// there are several elements the last one wins.
					createKey = CardBaseView.getCardTypeName (CardBaseView.CardType.OBS);
				}
				// An element with no matching point, because the index is past the list or the url
				// does not split into two parts, is skipped instead of failing the whole parse.
				if (createKey == null) {
					continue;
				}
				
				JSONObject jsonObject1 = UtilJson.getJSONObject (jsonObject, "display");
				int hour = UtilJson.getInt (jsonObject1, "hour");
				int minute = UtilJson.getInt (jsonObject1, "minute");
				int month = UtilJson.getInt (jsonObject1, "month");
				double temperature = UtilJson.getFloat (jsonObject1, "AIRTMP");
				double wind = UtilJson.getFloat (jsonObject1, "WNDSPD");
				int windDirection = UtilJson.getInt (jsonObject1, "WNDDIR");
				int humidity = UtilJson.getInt (jsonObject1, "RHUM");
				int pressure = UtilJson.getInt (jsonObject1, "ARPRSS");
				String trend = UtilJson.getString (jsonObject1, "AIRTMP_TREND");
				
				JSONObject jsonObject2 = UtilJson.getJSONObject (jsonObject, "data");
				List<GraphData> array = createGraphDataList (hour, minute, temperature, humidity, windDirection, wind, pressure, jsonObject2, "AIRTMP", "RHUM", "ARPRSS", "WNDSPD", "WNDDIR");
				
				obsDataHash.put (createKey, new ObsData2 (month, hour, minute, temperature, wind, windDirection, pressure, humidity, trend, array));
			}
		} catch (Exception e) {
			// Entries stored by earlier iterations stay in the hash even though the error flag is
			// set.
			setError (true);
			return;
		}
		setError (false);
	}

	/**
	 * Builds one point per temperature entry with hour = startHour + intervalHour*i and minute 0.
	 * The hour is never wrapped: startHour 10 with interval 1 gives 30 at i=20. A shorter
	 * companion array throws, and the method returns null.
	 */
	private List<GraphData> createGraphDataList (int displayHour, int minute, double displayTemp, int displayRhum, int displayWindDir, double displayWindSpd, int displayPressure, JSONObject jsonObject, String keyTemp, String keyHumi, String keyPressure, String keyWind, String keyWindDirection) {
		try {
			JSONArray jsonArrayTemp = UtilJson.getJSONArray (jsonObject, keyTemp);
			JSONArray jsonArrayHumi = UtilJson.getJSONArray (jsonObject, keyHumi);
			JSONArray jsonArrayPressure = UtilJson.getJSONArray (jsonObject, keyPressure);
			JSONArray jsonArrayWind = UtilJson.getJSONArray (jsonObject, keyWind);
			JSONArray jsonArrayWindDirection = UtilJson.getJSONArray (jsonObject, keyWindDirection);

			int startHour = UtilJson.getInt (jsonObject, "startHour");
			int intervalHour = UtilJson.getInt (jsonObject, "intervalHour");
			List<GraphData> array = new ArrayList<> ();
			// With exactly 24 entries the bound becomes 25, so index 24 appends the current
			// display values as a final point. With 23 entries no extra point is added.
			for (int i = 0; i < jsonArrayTemp.length () + (jsonArrayTemp.length () == 24 ? 1 : 0); i++) {
				//graphDataが24個の場合は最後に表示データを挿入する
				if (i == 24) {
					array.add (new GraphData (displayHour, minute, displayTemp, displayRhum, displayPressure, displayWindDir, displayWindSpd));
				} else {
					double temperature = jsonArrayTemp.getDouble (i);
					int humi = jsonArrayHumi.getInt (i);
					int pressure = jsonArrayPressure.getInt (i);
					double wind = jsonArrayWind.getDouble (i);
					int windDirection = jsonArrayWindDirection.getInt (i);
					int hour = startHour + intervalHour * i;
					array.add (new GraphData (hour, 0, temperature, humi, pressure, windDirection, wind));
				}
			}
			return Collections.unmodifiableList (array);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean parseIsValid () {
		// True when at least one point was stored, whatever the error flag says.
		return obsDataHash != null && obsDataHash.size () != 0;
	}

	@Override
	protected void initialize() {
	}

}
