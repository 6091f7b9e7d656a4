/*
 * Parses a JSON array of per-location forecasts into FcstData objects in a concurrent map, for a
 * single shared loader built on MultipleLocationDataLoaderBase. initialize fills the telop lookup
 * that both list builders read for titles, so it must run before parseJson. parseJson stores one
 * FcstData per key and then reports every stored key through callbackFinished. getFcstData and
 * containsKey read that map, and clearData empties it between loads.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.common.TelopInfo;
import com.renvanix.rakuraku.common.TelopInfoLoader;
import com.renvanix.rakuraku.common.TelopResource;
import com.renvanix.rakuraku.loader.data.FcstData;
import com.renvanix.rakuraku.loader.data.FcstDataMrf;
import com.renvanix.rakuraku.loader.data.FcstDataSrf;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GolfDataLoader extends MultipleLocationDataLoaderBase {

	// URL
	private final static String BASE_URL = "http://wx.example/smart/api_wxfcst_severesnow_mul.cgi";

	/**
	 * Created eagerly behind a private constructor, so all callers share this instance and its
	 * map.
	 */
	private static GolfDataLoader instance = new GolfDataLoader();

	/**
	 * Telop code to TelopInfo, filled by initialize; title lookups throw while it is still null.
	 */
	private HashMap<String, TelopInfo> telopName = null;
	/**
	 * Location key to parsed forecast, written by parseJson and read by getFcstData, containsKey,
	 * parseIsValid and parseResult.
	 */
	private ConcurrentHashMap<String, FcstData> fcstDataHash = new ConcurrentHashMap<String, FcstData>();

	private TelopResource telopResource = TelopResource.getInstance();

	private GolfDataLoader() {
	}

	public static GolfDataLoader getInstance() {
		return GolfDataLoader.instance;
	}


	/**
	 * Returns null when no forecast is stored under this key.
	 */
	public FcstData getFcstData(String latlon) {
		if (this.fcstDataHash.containsKey(latlon) == false) {	// パースが出来ていないのでnullを返す
			return null;
		}
		return this.fcstDataHash.get(latlon);
	}

	@Override
	protected void resetJsonUrl() {
		super.url = BASE_URL;
	}

	@Override
	protected void clearData() {
		// 前回のデータが残っている場合はクリアする
		if (this.fcstDataHash != null && this.fcstDataHash.size() > 0) {
			// Removal while iterating is allowed by the ConcurrentHashMap key-set iterator; the
			// clear afterwards empties the map either way.
			Set<String> keySet = this.fcstDataHash.keySet();

			for (String key : keySet) {
				this.fcstDataHash.remove(key);
			}

			this.fcstDataHash.clear();
        }
	}

	@Override
	public void parseJson(String responseValue, boolean alldeck, String cardkey) {
		// レスポンスがnullもしくは空
		if (responseValue == null || responseValue.equals("")) {
			super.setError(true);
			return ;
		}

		try {
			JSONArray jsonArray = new JSONArray(responseValue);
			for (int arrayIndex = 0; arrayIndex < jsonArray.length(); arrayIndex++) {

				JSONObject jsonObject = UtilJson.getJSONObject(jsonArray, arrayIndex);
				String lat = UtilJson.getString(jsonObject, "lat");
				String lon = UtilJson.getString(jsonObject, "lon");
				String key = createKey(lat, lon);
				// With alldeck every entry shares one card-type key, so later entries overwrite
				// earlier ones and only the last array entry remains.
				if (alldeck == true) {
					key = CardBaseView.getCardTypeName(CardBaseView.CardType.FCST);
				}
				// A null key skips this entry entirely.
				if (key == null) {
					continue;
				}

				// A missing, empty or malformed array yields a null list, and FcstData is still
				// stored with it.
				List<FcstDataSrf> fcstDataSrfList = createFcstDataSrf(jsonObject, "srf");
				List<FcstDataMrf> fcstDataMrfList = createFcstDataMrf(jsonObject, "mrf");
				String srfComment = UtilJson.getString(jsonObject, "srfcomment");
				String mrfComment = UtilJson.getString(jsonObject, "mrfcomment");

				// すべての予報データを作成
				FcstData data = new FcstData(lat, lon, fcstDataSrfList, fcstDataMrfList, srfComment, mrfComment);
				this.fcstDataHash.put(key, data);
			}

			// Reached only after all entries are stored, so each stored key gets one success
			// callback.
			parseResult(true);

		} catch (Exception e) {
			// Keys stored before the exception each get a failure callback; with none stored,
			// nothing is reported.
			parseResult(false);
		}
	}

	private void parseResult(boolean result) {
		// An empty map means no callback, so a response that yields no entries tells listeners
		// nothing.
		if (this.fcstDataHash == null || this.fcstDataHash.size() <= 0) {
			return ;
		}

		Set<String> keySet = this.fcstDataHash.keySet();
		for (String key : keySet) {
			// [onFinished()] result.OK : パースに成功 result.NG : パースに失敗
			super.callbackFinished(key, result);
		}
	}

	private List<FcstDataSrf> createFcstDataSrf(JSONObject jsonObject, String key) {
		try {
			// Created lazily in the loop, so an empty srf array gives null rather than an empty
			// list.
			List<FcstDataSrf> fcstDataSrfList = null;
			JSONArray jsonArray = UtilJson.getJSONArray(jsonObject, key);
			for (int index = 0; index < jsonArray.length(); index++) {

				JSONObject object = UtilJson.getJSONObject(jsonArray, index);

				String time = UtilJson.getString(object, "time");
				String wx = UtilJson.getString(object, "WX");
				String temp = UtilJson.getString(object, "TEMP");
				String prec = UtilJson.getString(object, "PREC");
				String windDir = UtilJson.getString(object, "WNDDIR");
				String windSpd = UtilJson.getString(object, "WNDSPD");

				// テロップ名を取得
				String title = getTelopTitle(wx);

				if (fcstDataSrfList == null) {
					fcstDataSrfList = new ArrayList<FcstDataSrf>();
				}

				// Only the final srf entry is flagged as last.
				boolean isLastData = (index == jsonArray.length() - 1);

				FcstDataSrf data = new FcstDataSrf(time, wx, temp, prec, windDir, windSpd, title, isLastData);
				fcstDataSrfList.add(data);
			}

			return fcstDataSrfList;

		} catch (Exception e) {
			return null;
		}
	}


	private List<FcstDataMrf> createFcstDataMrf(JSONObject jsonObject, String key) {
		try {
			// 時刻はmrf_attrから取得する
			JSONObject mrf_attr = UtilJson.getJSONObject(jsonObject, "mrf_attr");
			// A failure reading mrf_attr or the mrf array makes the whole mrf list null.
			long startTime = UtilJson.getLong(mrf_attr, "time");
			int stride = UtilJson.getInt(mrf_attr, "stride");

			List<FcstDataMrf> fcstDataMrfList = null;
			JSONArray jsonArray = UtilJson.getJSONArray(jsonObject, key);
			// Entry times are startTime plus stride times the index. For example, time 500 and
			// stride 100 give entries 500, 600, 700.
			for (int index = 0; index < jsonArray.length(); index++) {
			
				JSONObject object = UtilJson.getJSONObject(jsonArray, index);

				// 時刻は配列のインデックスから算出する
				String time = String.valueOf(startTime + (stride * index));

				int holiday = UtilJson.getInt(object, "holiday");
				String wx = UtilJson.getString(object, "WX");
				String maxt = UtilJson.getString(object, "MAXT");
				String mint = UtilJson.getString(object, "MINT");
				String windDir = UtilJson.getString(object, "WNDDIR");
				String windSpd = UtilJson.getString(object, "WNDSPD");
				String pop = UtilJson.getString(object, "POP");

				// telopidからアイコンを取得
				int fcstWeekIcon = telopResource.getFcstWeek(wx);

				if (fcstDataMrfList == null) {
					fcstDataMrfList = new ArrayList<FcstDataMrf>();
				}

				// テロップ名を取得
				String title = getTelopTitle(wx);

				// Unlike the srf list, every mrf entry gets false for the last-entry flag and null
				// in the image field.
				FcstDataMrf data = new FcstDataMrf(time, holiday, wx, title, maxt, mint, windDir, windSpd, pop, null, fcstWeekIcon, 999, 999, false);
				fcstDataMrfList.add(data);
			}

			return fcstDataMrfList;

		} catch (Exception e) {
			return null;
		}
	}


	private String getTelopTitle(String wx) {
		// Unknown codes give null. A null telopName throws, and the list builders catch that and
		// return a null list.
		if (this.telopName.containsKey(wx) == false) {
			return null;
		}
		return this.telopName.get(wx).getTitle();
	}

	@Override
	protected boolean containsKey(String latlon) {
		return this.fcstDataHash.containsKey(latlon);
	}

	@Override
	public boolean parseIsValid() {
		// True once any location is stored, regardless of whether the latest parse failed partway.
		return (fcstDataHash != null && fcstDataHash.size() != 0);
	}

	@Override
	protected void initialize() {
		// Loads the telop lookup from the base class context; parseJson depends on it for titles.
		this.telopName = new TelopInfoLoader(super.context).getHashMap();
	}

}
