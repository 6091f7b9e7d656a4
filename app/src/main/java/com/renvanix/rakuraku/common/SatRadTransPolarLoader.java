/*
 * Reads two bundled JSON objects into two maps of SatRadTransPolar, keyed by each top-level key.
 * The constructor loads the satellite/radar file first and the wave/wind file second, and parse
 * uses parseCnt to send the first file's entries to the first map and any later file's to the
 * second.
 */
package com.renvanix.rakuraku.common;

import android.content.Context;

import com.renvanix.rakuraku.util.UtilJson;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SatRadTransPolarLoader extends LocalJsonLoader {
	private final HashMap<String, SatRadTransPolar> satRadTranspolarHashMap = new HashMap<>();
	private final HashMap<String, SatRadTransPolar> waveWindTranspolarHashMap = new HashMap<>();

	/**
	 * 0 routes entries to the satellite/radar map; any higher value routes them to the wave/wind
	 * map.
	 */
	private int parseCnt = 0;

	public SatRadTransPolarLoader(Context context) {
		super(context);
		load("json/sat_rad_transpolar.json");
		load("json/wave_wind_transpolar.json");
	}

	/**
	 * Returns null for an unknown key, the same as getWaveWindTransPolar.
	 */
	public SatRadTransPolar getSatRadTransPolar(String key) {
		if(!satRadTranspolarHashMap.containsKey(key)) {
			return null;
		}
		return satRadTranspolarHashMap.get(key);
	}

	public SatRadTransPolar getWaveWindTransPolar(String key) {
		if(!waveWindTranspolarHashMap.containsKey(key)) {
			return null;
		}
		return waveWindTranspolarHashMap.get(key);
	}

	@Override
	protected void parse(String data) {
		// Null data returns before parseCnt++, so the counter does not advance.
		if(data == null) {
			return;
		}

		try {
			JSONObject jObjRoot = new JSONObject(data);

			Iterator<String> keys = jObjRoot.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject jObj = UtilJson.getJSONObject(jObjRoot, key);

				String lon0_in = UtilJson.getString(jObj, "lon0_in");
				String lat1_in = UtilJson.getString(jObj, "lat1_in");
				String lat2_in = UtilJson.getString(jObj, "lat2_in");
				String x_lon0_in = UtilJson.getString(jObj, "x_lon0_in");
				if(parseCnt == 0) {
					satRadTranspolarHashMap.put(key, new SatRadTransPolar(lon0_in, lat1_in, lat2_in, x_lon0_in));
				}else{
					waveWindTranspolarHashMap.put(key, new SatRadTransPolar(lon0_in, lat1_in, lat2_in, x_lon0_in));
				}
			}
		} catch (JSONException e) {
		}

		// Also runs after a JSONException, keeping entries stored before the failure and moving
		// later files to the second map.
		parseCnt++;
	}
}
