/*
 * Maps satellite region names such as "KANTO" to a pair of drawable resource IDs, one for the base
 * image and one for the line overlay, held in a BaseMapInfo. One instance is built eagerly when
 * the class initializes and is shared through getInstance. Callers pass a region name to
 * getBaseMap or getBaseLine, and each returns -1 when the name is not a key.
 */
package com.renvanix.rakuraku.common;

import com.renvanix.rakuraku.R;

import java.util.HashMap;

public class SatelliteBaseMapResource {

	private static SatelliteBaseMapResource instance = new SatelliteBaseMapResource();
	
	/**
	 * SatelliteBaseMap一覧
	 */
	final HashMap<String, BaseMapInfo> satelliteResourceHash = new HashMap<String, BaseMapInfo>() {{ 
		// Keys are exact, case-sensitive strings, so any other spelling of a region falls through
		// to -1.
		put("ASIA_E", 	new BaseMapInfo(R.drawable.satellite_asia_e, R.drawable.satellite_line_asia_e));
		put("JAPAN_W", 	new BaseMapInfo(R.drawable.satellite_japan_w, R.drawable.satellite_line_japan_w));
		put("JAPAN", 	new BaseMapInfo(R.drawable.satellite_japan, R.drawable.satellite_line_japan));
		put("HOKKAIDO", new BaseMapInfo(R.drawable.satellite_hokkaido, R.drawable.satellite_line_hokkaido));
		put("TOHOKU", 	new BaseMapInfo(R.drawable.satellite_tohoku, R.drawable.satellite_line_tohoku));
		put("KANTO", 	new BaseMapInfo(R.drawable.satellite_kanto, R.drawable.satellite_line_kanto));
		// KANTO2 is an alias that resolves to the same two drawables as KANTO.
		put("KANTO2", 	new BaseMapInfo(R.drawable.satellite_kanto, R.drawable.satellite_line_kanto));
		put("CHUBU", 	new BaseMapInfo(R.drawable.satellite_chubu, R.drawable.satellite_line_chubu));
		put("KINKI", 	new BaseMapInfo(R.drawable.satellite_kinki, R.drawable.satellite_line_kinki));
		put("CHUGOKU", 	new BaseMapInfo(R.drawable.satellite_chugoku, R.drawable.satellite_line_chugoku));
		put("SHIKOKU", 	new BaseMapInfo(R.drawable.satellite_shikoku, R.drawable.satellite_line_shikoku));
		put("KYUSHU", 	new BaseMapInfo(R.drawable.satellite_kyushu, R.drawable.satellite_line_kyushu));
		put("OKINAWA_N", 	new BaseMapInfo(R.drawable.satellite_okinawa_n, R.drawable.satellite_line_okinawa_n));
		put("OKINAWA_S", 	new BaseMapInfo(R.drawable.satellite_okinawa_s, R.drawable.satellite_line_okinawa_s));
	}};

	private SatelliteBaseMapResource() {
	}
	
	/**
	 * 本クラスのハンドルを取得
	 */
	public static SatelliteBaseMapResource getInstance() {
		return instance;
	}

	/**
	 * BaseMapのID（RowId）を取得
	 */
	public int getBaseMap(String baseMapName) {
		// A null or unknown name fails containsKey and yields -1; without this guard, the get
		// below would return null and the method call on it would throw a NullPointerException.
		if (!satelliteResourceHash.containsKey(baseMapName)) {
			return -1;
		}
		
		return satelliteResourceHash.get(baseMapName).getBasemap();
	}

	/**
	 * BaseLineのID（RowId）を取得
	 */
	public int getBaseLine(String baseMapName) {
		if (!satelliteResourceHash.containsKey(baseMapName)) {
			return -1;
		}
		
		return satelliteResourceHash.get(baseMapName).getLine();
	}
}
