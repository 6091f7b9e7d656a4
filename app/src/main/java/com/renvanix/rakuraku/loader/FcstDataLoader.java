/*
 * Parses a JSON array of per-location forecasts into FcstData objects held in a concurrent map,
 * inside a single shared loader built on MultipleLocationDataLoaderBase. initialize must run
 * before parseJson, because the telop lookup it fills is read for every srf and mrf entry; without
 * it each list comes back null. parseJson builds both lists for each location, stores the result
 * under a key, then reports every stored key through callbackFinished. getFcstData, containsKey
 * and parseIsValid read that same map afterwards, and clearData empties it between loads.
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

public class FcstDataLoader extends MultipleLocationDataLoaderBase {

	// URL
	private final static String BASE_URL = "http://wx.example/smart/api_wxfcst_severesnow_mul.cgi";

	/**
	 * Created eagerly, and the constructor is private, so every caller gets this one instance
	 * through getInstance and shares its map.
	 */
	private static FcstDataLoader instance = new FcstDataLoader();

	/**
	 * Lookup from telop code to TelopInfo, filled by initialize and null until then; both title
	 * lookup and the week-line fallback read it.
	 */
	private HashMap<String, TelopInfo> telopName = null;
	/**
	 * Location key to parsed forecast. parseJson writes it, while getFcstData, containsKey,
	 * parseIsValid and the callbacks read it.
	 */
	private ConcurrentHashMap<String, FcstData> fcstDataHash = new ConcurrentHashMap<String, FcstData>();

	private TelopResource telopResource = TelopResource.getInstance();

	private FcstDataLoader() {
	}

	public static FcstDataLoader getInstance() {
		return FcstDataLoader.instance;
	}


	/**
	 * Returns null when nothing is stored under this key, whether parsing has not run yet or the
	 * entry was skipped.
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
				// With alldeck every entry gets the same card-type key, so each entry overwrites
				// the one before and only the last array entry stays stored.
				if (alldeck == true) {
					key = CardBaseView.getCardTypeName(CardBaseView.CardType.FCST);
				}
				// A null key, whether from createKey or the card-type name, skips this entry
				// without storing anything.
				if (key == null) {
					continue;
				}

				// Either list may be null when its array is missing, empty or malformed; FcstData
				// is still built and stored with the null list.
				List<FcstDataSrf> fcstDataSrfList = createFcstDataSrf(jsonObject, "srf");
				List<FcstDataMrf> fcstDataMrfList = createFcstDataMrf(jsonObject, "mrf");
				String srfComment = UtilJson.getString(jsonObject, "srfcomment");
				String mrfComment = UtilJson.getString(jsonObject, "mrfcomment");

				// すべての予報データを作成
				FcstData data = new FcstData(lat, lon, fcstDataSrfList, fcstDataMrfList, srfComment, mrfComment);
				this.fcstDataHash.put(key, data);
			}

			// Reached only after every entry is stored, so each key in the map gets one success
			// callback.
			parseResult(true);

		} catch (Exception e) {
			// Entries stored before the exception stay in the map, and each gets a failure
			// callback; if none were stored, no callback fires.
			parseResult(false);
		}
	}

	private void parseResult(boolean result) {
		// With an empty map nothing is reported, so a response that yields no entries sends
		// listeners no callback at all.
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
			// The list is created lazily inside the loop, so an empty srf array returns null
			// rather than an empty list.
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

				// 最後のデータか判定
				boolean isLastData = false;
				// Only the final entry is flagged: with three entries, only index 2 gets true.
				if (index == jsonArray.length() - 1) {
					isLastData = true;
				}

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
			// A failure reading mrf_attr or the mrf array drops the whole list to null, not just
			// one entry.
			long startTime = UtilJson.getLong(mrf_attr, "time");
			int stride = UtilJson.getInt(mrf_attr, "stride");

			List<FcstDataMrf> fcstDataMrfList = null;
			JSONArray jsonArray = UtilJson.getJSONArray(jsonObject, key);
			// Each entry's time is startTime plus stride times its index. For example, time 1000
			// and stride 86400 give index 2 the time 173800.
			for (int index = 0; index < jsonArray.length(); index++) {
			
				JSONObject object = UtilJson.getJSONObject(jsonArray, index);

				// 時刻は配列のインデックスから算出する
				String time = String.valueOf(startTime + (stride * index));

				int holiday = UtilJson.getInt(object, "holiday");
				String wx = UtilJson.getString(object, "WX");
				String maxt = UtilJson.getString(object, "MAXT");
				String mint = UtilJson.getString(object, "MINT");
				String pop = UtilJson.getString(object, "POP");
				String windSpd = UtilJson.getString(object, "WNDSPD");
				String windDir = UtilJson.getString(object, "WNDDIR");
				String imgUrl = UtilJson.getString(object, "IMG_URL");

				// telopidからアイコンを取得
				int fcstWeekIcon = telopResource.getFcstWeek(wx);

				if (fcstDataMrfList == null) {
					fcstDataMrfList = new ArrayList<FcstDataMrf>();
				}

				// telopidから予報種別を取得
				int fcstWeekLine = telopResource.getFcstWeekLine(wx);
				// 取得できない場合は親テロップの予報種別を使う
				if (fcstWeekLine == -1) {
					// The parent's line is used only when the lookup is loaded and has an entry
					// for wx; otherwise fcstWeekLine stays -1.
					if (this.telopName != null) {
						TelopInfo info = this.telopName.get(wx);
						if (info != null) {
							fcstWeekLine = telopResource.getFcstWeekLine(info.getParent());
						}
					}
				}

				// テロップ名を取得
				String title = getTelopTitle(wx);
				
				// 最後のデータか判定
				boolean isLastData = false;
				if (index == jsonArray.length() - 1) {
					isLastData = true;
				}

				FcstDataMrf data = new FcstDataMrf(time, holiday, wx, title, maxt, mint, pop, windDir, windSpd, imgUrl, fcstWeekIcon, 999, fcstWeekLine, isLastData);
				fcstDataMrfList.add(data);
			}

			return fcstDataMrfList;

		} catch (Exception e) {
			return null;
		}
	}


	private String getTelopTitle(String wx) {
		// Codes absent from the lookup give null. A null telopName throws here, and the calling
		// list builders catch that and return null.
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
		// True once at least one location is stored; it does not show whether the latest parse
		// ended in an exception.
		return (fcstDataHash != null && fcstDataHash.size() != 0);
	}

	@Override
	protected void initialize() {
		// Fills the telop lookup from the base class context; this must precede parseJson for
		// titles and the line fallback to resolve.
		this.telopName = new TelopInfoLoader(super.context).getHashMap();
	}

}
