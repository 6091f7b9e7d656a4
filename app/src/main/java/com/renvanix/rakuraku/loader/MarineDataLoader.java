/*
 * Singleton loader for marine forecasts: it reads a JSON array (from a debug URL when debug mode
 * is on) and turns each element into a MarineData holding a short-range (SRF) and a medium-range
 * (MRF) forecast list. Entries are stored in a concurrent map, then a finished callback fires for
 * each stored key. initialize fills the telop table, which supplies the forecast titles and the
 * parent code used as a fallback when a weather code has no week-line resource. clearData empties
 * the map, and containsKey and parseIsValid report what the last parse stored.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.common.TelopInfo;
import com.renvanix.rakuraku.common.TelopInfoLoader;
import com.renvanix.rakuraku.common.TelopResource;
import com.renvanix.rakuraku.debug.DebugMode2;
import com.renvanix.rakuraku.loader.data.MarineData;
import com.renvanix.rakuraku.loader.data.MarineDataMrf;
import com.renvanix.rakuraku.loader.data.MarineDataSrf;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarineDataLoader extends MultipleLocationDataLoaderBase {
	private static final String BASE_URL_DEBUG = "http://dev.example/android/marine_debug.json";
	private static final String BASE_URL = "http://renvanix.jp/rkrk/api_marine_fcst.cgi";

	/**
	 * Read once, when the singleton is built, so a later change to debug mode does not change the
	 * URL.
	 */
	private boolean isDebugMode = DebugMode2.isDebug();

	// telopNameの情報を保持
	private HashMap<String, TelopInfo> telopName = null;

	// マリンデータ集約
	private ConcurrentHashMap<String, MarineData> marineDataHash = new ConcurrentHashMap<>();
	private TelopResource telopResource = TelopResource.getInstance();

	// Instance
	private static MarineDataLoader instance = new MarineDataLoader();
	private MarineDataLoader() { }
	public static MarineDataLoader getInstance() { return instance; }

	public MarineData getMarineData(String id) {
		if (!marineDataHash.containsKey(id))
			return null;

		return marineDataHash.get(id);
	}

	@Override
	protected void resetJsonUrl() {
		if (isDebugMode) {
			url = BASE_URL_DEBUG;
		} else {
			url = BASE_URL;
		}
	}

	@Override
	protected void clearData() {
		// リスト初期化
		if ((marineDataHash != null) && (marineDataHash.size() > 0)) {
			for (String key : marineDataHash.keySet()) {
				marineDataHash.remove(key);
			}
			marineDataHash.clear();
		}
	}

	@Override
	public void parseJson(String jsonData, boolean isLocationCard, String listKey) {
		if (jsonData != null && !jsonData.equals("")) {
			// Parse JSON
			try {
				JSONObject jsonObj;
				JSONArray jsonArray = new JSONArray(jsonData);
				// [start] for
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = jsonArray.getJSONObject(i);
					String latData = jsonObj.getString("lat");
					String lonData = jsonObj.getString("lon");

					// マリンカードのデータは、ID(エリアコード)ではなく、「マリンカード」でキー登録する。
					String id = jsonObj.getString("area") + "/" + jsonObj.getString("name");
					// For a location card every element gets the same key, so each element
					// overwrites the one before and the last element in the array is kept.
					if (isLocationCard) {
						id = CardBaseView.getCardTypeName(CardBaseView.CardType.MARINE);
					}

					if (id != null) {
						// SRF
						JSONObject jsonSrfAttr = jsonObj.getJSONObject("srf_attr");
						List<MarineDataSrf> marineDataListSrf = createMarineDataSrf(
								jsonObj,
								jsonSrfAttr.getLong("time"),
								jsonSrfAttr.getInt("stride")
						);

						// MRF
						JSONObject jsonMrfAttr = jsonObj.getJSONObject("mrf_attr");
						List<MarineDataMrf> marineDataListMrf = createMarineDataMrf(
								jsonObj,
								jsonMrfAttr.getLong("time"),
								jsonMrfAttr.getInt("stride")
						);

						marineDataHash.put(id, new MarineData(
								latData,
								lonData,
								marineDataListSrf,
								marineDataListMrf
						));
					}
				}

				parseResult(true);
			} catch (Exception e) {
				parseResult(false);
				setError(true);
			}
		} else {
			setError(true);
		}
	}

	/**
	 * Calls callbackFinished with the same status once for each key currently in the map; an empty
	 * map produces no callbacks.
	 */
	private void parseResult(boolean status) {
		if ((marineDataHash != null) && (marineDataHash.size() > 0)) {
			for (String key : marineDataHash.keySet()) {
				callbackFinished(key, status);
			}
		}
	}

	/**
	 * Builds the list in array order, giving element i the time start + stride * i; for example,
	 * time 1000 with stride 3600 gives element 2 the time 8200. Only the final element is flagged
	 * as last. Any exception discards the whole list and returns null.
	 */
	private List<MarineDataSrf> createMarineDataSrf(JSONObject jsonObj, long srf_time, int srf_stride) {
		try {
			List<MarineDataSrf> marineDataListSrf = new ArrayList<>();

			// SRF
			JSONArray jsonSrfArray = jsonObj.getJSONArray("srf");
			for (int i = 0; i < jsonSrfArray.length(); i++) {
				JSONObject jsonPartObj = jsonSrfArray.getJSONObject(i);

				boolean isLast = false;
				if (i == (jsonSrfArray.length() - 1)) {
					isLast = true;
				}
				long time = srf_time + (srf_stride * i);
				String fcst_telop = getTelopTitle(jsonPartObj);

				marineDataListSrf.add(new MarineDataSrf(
						jsonPartObj,
						time,
						fcst_telop,
						isLast
				));
			}

			return marineDataListSrf;
		} catch (Exception e) {
			return null;
		}
	}

	private List<MarineDataMrf> createMarineDataMrf(JSONObject jsonObj, long mrf_time, int mrf_stride) {
		try {
			List<MarineDataMrf> marineDataListMrf = new ArrayList<>();

			// MRF
			JSONArray jsonMrfArray = jsonObj.getJSONArray("mrf");
			for (int i = 0; i < jsonMrfArray.length(); i++) {
				JSONObject jsonPartObj = jsonMrfArray.getJSONObject(i);
				String telopCode = jsonPartObj.getString("WX");

				int bgWeekLineBottomId = telopResource.getFcstWeek(telopCode);
				int telopWeekLineId = telopResource.getFcstWeekLine(telopCode);
				// A value of -1 means the code has no week-line resource, so the code's parent
				// from the telop table is tried instead, if the code is listed there.
				if (telopWeekLineId == -1) {
					if (telopName != null) {
						TelopInfo childTelopInfo = telopName.get(telopCode);
						if (childTelopInfo != null) {
							telopWeekLineId = telopResource.getFcstWeekLine(childTelopInfo.getParent());
						}
					}
				}

				// The time is computed the same way as for SRF but is passed on as a string, and
				// the last element is flagged inline.
				long time = mrf_time + (mrf_stride * i);
				String fcst_telop = getTelopTitle(jsonPartObj);

				marineDataListMrf.add(new MarineDataMrf(
						jsonPartObj,
						String.valueOf(time),
						fcst_telop,
						bgWeekLineBottomId,
						telopWeekLineId,
						(i == (jsonMrfArray.length() - 1))
				));
			}

			return marineDataListMrf;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the telop title for the element's "WX" code, or null when the field is missing or
	 * the code is not in the table.
	 */
	private String getTelopTitle(JSONObject jsonObj) {
		try {
			String telopCode = jsonObj.getString("WX");
			if (!telopName.containsKey(telopCode)) {
				return null;
			}
			TelopInfo mTelopInfo = telopName.get(telopCode);
			return mTelopInfo.getTitle();
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	protected boolean containsKey(String id) {
		return marineDataHash.containsKey(id);
	}

	@Override
	public boolean parseIsValid() {
		return (marineDataHash != null && marineDataHash.size() != 0);
	}

	@Override
	protected void initialize() {
		// Telopの情報を取得する
		telopName = new TelopInfoLoader(context).getHashMap();
	}
}
