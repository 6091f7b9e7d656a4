/*
 * Reads the telop definitions from the bundled JSON asset once, at construction, and exposes them
 * two ways: keyed by telop code, and in file order.
 */
package com.renvanix.rakuraku.common;

import android.content.Context;

import com.renvanix.rakuraku.util.UtilJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TelopListクラス
 */
public class TelopInfoLoader extends LocalJsonLoader {

	/** TelopHashMap */
	private final HashMap<String, TelopInfo> telopHashMap = new HashMap<String, TelopInfo>();

	/** TelopList */
	private final List<TelopInfo> telopList = new ArrayList<TelopInfo>();

	public TelopInfoLoader(Context context) {
		super(context);
		// Loading runs after super(context) returns, because only then are the two collection
		// fields initialized and ready for parse to fill.
		load("json/teloplist.json");
	}

	/**
	 * TelopHashMapを取得
	 */
	public HashMap<String, TelopInfo> getHashMap() {
		return telopHashMap;
	}
	
	/**
	 * TelopListを取得
	 */
	public List<TelopInfo> getList() {
		return telopList;
	}
	
	/*
	 * (非 Javadoc)
	 * @see com.renvanix.rakuraku.common.LocalJsonLoader#parse(java.lang.String)
	 */
	@Override
	protected void parse(String json) {
		// A null input leaves both collections empty. A JSONException ends the loop but keeps the
		// entries already added.
		if (json == null) {
			return;
		}

		try {
			JSONArray jo = new JSONArray(json);

			for (int i = 0; i < jo.length(); i++) {
				JSONObject objJson = UtilJson.getJSONObject(jo, i);
				String _telop = UtilJson.getString(objJson, "telop");
				String _parent = UtilJson.getString(objJson, "parent");
				String _title = UtilJson.getString(objJson, "title");
				// A repeated telop code overwrites its map entry but still appends to the list, so
				// the list can hold more items than the map.
				telopHashMap.put(_telop, new TelopInfo(_telop, _parent, _title));
				telopList.add(new TelopInfo(_telop, _parent, _title));
			}
		} catch (JSONException e) {
			// 何もしない
		}
	}
}
