/*
 * Loads three region lists, for radar, satellite and wave/wind, from bundled JSON arrays, each
 * into a list in file order and a map keyed by id. The constructor loads the files in that order,
 * and parse picks the target collections from the mode counter, which it raises by one after each
 * file. The order of the load calls must therefore match MODE_RAD, MODE_SAT and MODE_WAVEWIND.
 */
package com.renvanix.rakuraku.common;

import android.content.Context;

import com.renvanix.rakuraku.util.UtilJson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefInfoLoader extends LocalJsonLoader {
	/**
	 * Values 0 to 2 match the order of the load calls; a fourth parse would match none and store
	 * nothing.
	 */
	private int MODE_RAD = 0;
	private int MODE_SAT = 1;
	private int MODE_WAVEWIND = 2;
	private int mode = 0;

	final private ArrayList<PrefInfo> prefArrayRadar = new ArrayList<>();
	final private HashMap<String, PrefInfo> prefHashRadar = new HashMap<>();

	final private ArrayList<PrefInfo> prefArraySatellite = new ArrayList<>();
	final private HashMap<String, PrefInfo> prefHashSatellite = new HashMap<>();

	final private ArrayList<PrefInfo> prefArrayWaveWind = new ArrayList<>();
	final private HashMap<String, PrefInfo> prefHashWaveWind = new HashMap<>();

	public PrefInfoLoader(Context context) {
		super(context);
		mode = MODE_RAD;
		load("json/preflist_radar.json");
		load("json/preflist_satellite.json");
		load("json/preflist_wavewind.json");
	}

	/**
	 * Returns null when the id is not in the radar map; the satellite and wave/wind lookups work
	 * the same way.
	 */
	public String getRadarTitle(String key) {
		if(!prefHashRadar.containsKey(key)) {
			return null;
		}
		return prefHashRadar.get(key).getTitle();
	}

	public String getSatelliteTitle(String key) {
		if(!prefHashSatellite.containsKey(key)) {
			return null;
		}
		return prefHashSatellite.get(key).getTitle();
	}

	public String getWaveWindTitle(String key) {
		if(!prefHashWaveWind.containsKey(key)) {
			return null;
		}
		return prefHashWaveWind.get(key).getTitle();
	}

	/**
	 * These getters return the live collections, so a caller's changes are seen by every later
	 * lookup.
	 */
	public ArrayList<PrefInfo> getPrefArrayRadar() {
		return prefArrayRadar;
	}

	public HashMap<String, PrefInfo> getPrefHashRadar() {
		return prefHashRadar;
	}

	public ArrayList<PrefInfo> getPrefArraySatellite() {
		return prefArraySatellite;
	}

	public HashMap<String, PrefInfo> getPrefHashSatellite() {
		return prefHashSatellite;
	}

	public ArrayList<PrefInfo> getPrefArrayWaveWind() {
		return prefArrayWaveWind;
	}

	public HashMap<String, PrefInfo> getPrefHashWaveWind() {
		return prefHashWaveWind;
	}

	@Override
	protected void parse(String data) {
		// Null data returns before mode++, so the mode stays on the current set.
		if(data == null) {
			return;
		}

		try {
			JSONArray jArray = new JSONArray(data);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObj = UtilJson.getJSONObject(jArray, i);
				String id = UtilJson.getString(jObj, "id");
				String title = UtilJson.getString(jObj, "title");
				String parent = UtilJson.getString(jObj, "parent");
				ArrayList<String> subsidiaries = parseSubsidiaries(jObj);
				// List and map get separate PrefInfo objects sharing one subsidiaries list; for a
				// duplicate id the list keeps both while the map keeps the last.
				if(mode == MODE_RAD) {
					prefArrayRadar.add(new PrefInfo(id, title, parent, subsidiaries));
					prefHashRadar.put(id, new PrefInfo(id, title, parent, subsidiaries));
				}else if(mode == MODE_SAT){
					prefArraySatellite.add(new PrefInfo(id, title, parent, subsidiaries));
					prefHashSatellite.put(id, new PrefInfo(id, title, parent, subsidiaries));
				}else if(mode == MODE_WAVEWIND){
					prefArrayWaveWind.add(new PrefInfo(id, title, parent, subsidiaries));
					prefHashWaveWind.put(id, new PrefInfo(id, title, parent, subsidiaries));
				}
			}
		} catch (JSONException e) {
		}
		// Also runs after a JSONException, so a malformed file still moves on to the next set,
		// keeping entries added before the failure.
		mode++;
	}

	/**
	 * Any exception while reading the array yields null rather than an empty list, so
	 * getSubsidiaries can return null.
	 */
	private ArrayList<String> parseSubsidiaries(JSONObject object) {
		try {
			JSONArray jArray = UtilJson.getJSONArray(object, "subsidiaries");
			ArrayList<String> result = new ArrayList<>();
			for(int i = 0; i < jArray.length(); i++){
				result.add(jArray.getString(i));
			}
			return result;
		}catch (Exception e){
			return null;
		}
	}
}
