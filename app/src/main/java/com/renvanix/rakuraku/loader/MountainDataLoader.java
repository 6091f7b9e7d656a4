/*
 * Singleton loader for mountain forecasts. It reads a JSON array of points and, for each point
 * with a point code, builds short-range (SRF), medium-range (MRF) and risk lists, attaches to each
 * MRF entry the risk entry from the same Tokyo calendar day, and stores the resulting MountainData
 * under the point code. After the loop a finished callback fires for each stored key. The title
 * background comes from MonthlyResource once per parse and is shared by every MRF entry built in
 * that parse. The card background of each MRF entry is picked at random from a drawable set chosen
 * by weather category.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.common.MonthlyResource;
import com.renvanix.rakuraku.common.MountainTelopResource;
import com.renvanix.rakuraku.common.TelopInfo;
import com.renvanix.rakuraku.common.TelopInfoLoader;
import com.renvanix.rakuraku.loader.data.MountainData;
import com.renvanix.rakuraku.loader.data.MountainDataMrf;
import com.renvanix.rakuraku.loader.data.MountainDataRisk;
import com.renvanix.rakuraku.loader.data.MountainDataSrf;
import com.renvanix.rakuraku.util.JsonParser;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MountainDataLoader extends MultipleLocationDataLoaderBase {
	private static final String BASE_URL = "http://renvanix.jp/rkrk/api_mountain_fcst.cgi";

	// telopNameの情報を保持
	private HashMap<String, TelopInfo> telopName = null;
	/**
	 * Set at the start of each parseJson, before any MRF entry is built, so every MRF entry from
	 * one parse shares it.
	 */
	private int titleBgResId;

	// 山岳データ集約
	private ConcurrentHashMap<String, MountainData> mountainDataHash = new ConcurrentHashMap<>();

	// 共通Resourceクラス
	private JsonParser jsonParser = new JsonParser();
	private MountainTelopResource mountainTelopResource = MountainTelopResource.getInstance();

	// Instance
	private static MountainDataLoader instance = new MountainDataLoader();
	private MountainDataLoader() { }
	public static MountainDataLoader getInstance() { return instance; }

	public MountainData getMountainData(String id) {
		if (!mountainDataHash.containsKey(id))
			return null;

		return mountainDataHash.get(id);
	}

	@Override
	protected void resetJsonUrl() {
		// Besides choosing the URL, marks this loader as the mountain card type.
		setCardType(CardBaseView.CardType.MOUNTAIN);
		url = BASE_URL;
	}

	@Override
	protected void clearData() {
		// リスト初期化
		if ((mountainDataHash != null) && (mountainDataHash.size() > 0)) {
			for (String key : mountainDataHash.keySet()) {
				mountainDataHash.remove(key);
			}
			mountainDataHash.clear();
		}
	}

	@Override
	public void parseJson(String jsonData, boolean isLocationCard, String listKey) {
		if (jsonData != null && !jsonData.equals("")) {
			// TitleBG
			MonthlyResource resource = new MonthlyResource();
			titleBgResId = resource.getMountainTitleResId();

			// Parse JSON
			try {
				JSONObject jsonObj;
				JSONArray jsonArray = new JSONArray(jsonData);
				// [start] for
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = jsonArray.getJSONObject(i);

					String id = jsonParser.getString(jsonObj, "pointcode", null);
					String pointname = jsonParser.getString(jsonObj, "pointname", null);
					String altitude = jsonParser.getString(jsonObj, "altitude", null);

					if (id != null) {
						List<MountainDataSrf> marineDataListSrf = createMountainDataSrf(jsonObj, "srf");
						List<MountainDataMrf> marineDataListMrf = createMountainDataMrf(jsonObj, "mrf");
						List<MountainDataRisk> mountainDataListRisk = createMountainDataRisk(jsonObj, "risk");

						try {
							// Gives each MRF entry the risk entry on the same day of the month, or
							// null when there is none; an index error stops the matching but the
							// point is still stored.
							for (int j = 0; marineDataListMrf != null && j < marineDataListMrf.size(); j++) {
								MountainDataMrf mrf = marineDataListMrf.get(j);
								int date = getDate(mrf.getTime());
								MountainDataRisk risk = getMountainRisk(mountainDataListRisk, date);
								mrf.setMountainDataRisk(risk);
							}
						} catch (IndexOutOfBoundsException e) { }
						mountainDataHash.put(id, new MountainData(
								id,
								pointname,
								altitude,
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
	 * Treats the value as Unix seconds (multiplied by 1000 for milliseconds) and returns only the
	 * day of the month in Tokyo time; for example, 0 is 09:00 on 1 January 1970 in Tokyo, so it
	 * gives 1. A null or non-numeric string throws NumberFormatException.
	 */
	private int getDate(String timeMillis) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
		calendar.setTimeInMillis(Long.valueOf(timeMillis) * 1000);
		return calendar.get(Calendar.DATE);
	}

	/**
	 * Returns the first risk entry whose day of the month equals date. It returns null for a null
	 * or empty list and when no entry matches.
	 */
	private MountainDataRisk getMountainRisk(List<MountainDataRisk> mountainDataListRisk, int date) {
		if (mountainDataListRisk == null || mountainDataListRisk.size() == 0) return null;

		for (int i = 0; i < mountainDataListRisk.size(); i++) {
			if (date == getDate(mountainDataListRisk.get(i).getTime())) {
				return mountainDataListRisk.get(i);
			}
		}
		return null;
	}

	private void parseResult(boolean status) {
		if ((mountainDataHash != null) && (mountainDataHash.size() > 0)) {
			for (String key : mountainDataHash.keySet()) {
				callbackFinished(key, status);
			}
		}
	}

	/**
	 * The list is created only when the first element is added, so an empty array returns null
	 * rather than an empty list. A missing time or stride defaults to 0; with stride 0 every
	 * element gets the same start time.
	 */
	private List<MountainDataSrf> createMountainDataSrf(JSONObject jsonObj, String target) {
		try {
			List<MountainDataSrf> marineDataListSrf = null;

			JSONObject jsonAttr = jsonObj.getJSONObject("srf_attr");
			long time = jsonParser.getLong(jsonAttr, "time", 0L);
			int stride = jsonParser.getInt(jsonAttr, "stride", 0);

			// SRF
			JSONArray jsonSrfArray = jsonObj.getJSONArray(target);
			for (int i = 0; i < jsonSrfArray.length(); i++) {
				JSONObject jsonPartObj = jsonSrfArray.getJSONObject(i);

				// The time of element i is start + stride * i; for example, start 100 with stride
				// 10 gives element 3 the time 130.
				long curTime = time + (stride * i);
				String strTime = String.valueOf(curTime);
				String strTelopCode = jsonParser.getString(jsonPartObj, "WX", null);

				// The SRF title comes from the mountain telop resource, while the MRF title comes
				// from the telop table through getTelopTitle.
				String telopTitle = mountainTelopResource.getMountainText(strTelopCode);

				if (marineDataListSrf == null) {
					marineDataListSrf = new ArrayList<>();
				}
				marineDataListSrf.add(new MountainDataSrf(
					jsonPartObj,
					strTelopCode,
					telopTitle,
					strTime
				));
			}
			return marineDataListSrf;
		} catch (Exception e) {
			return null;
		}
	}

	private List<MountainDataMrf> createMountainDataMrf(JSONObject jsonObj, String target) {
		try {
			List<MountainDataMrf> marineDataListMrf = null;

			// A new selector per call; each MRF element draws its own random background.
			CardBgResSelector bgResSelector = new CardBgResSelector();

			JSONObject jsonAttr = jsonObj.getJSONObject("mrf_attr");
			long time = jsonParser.getLong(jsonAttr, "time", 0L);
			int stride = jsonParser.getInt(jsonAttr, "stride", 0);

			// MRF
			JSONArray jsonMrfArray = jsonObj.getJSONArray(target);
			for (int i = 0; i < jsonMrfArray.length(); i++) {
				JSONObject jsonPartObj = jsonMrfArray.getJSONObject(i);

				long curTime = time + (stride * i);
				String strTime = String.valueOf(curTime);
				String strTelopCode = jsonParser.getString(jsonPartObj, "WX", null);
				String telupTitle = getTelopTitle(strTelopCode);
				int bgResId = bgResSelector.getResId(strTelopCode);

				if (marineDataListMrf == null) {
					marineDataListMrf = new ArrayList<>();
				}
				marineDataListMrf.add(new MountainDataMrf(
					jsonPartObj,
					strTelopCode,
					telupTitle,
					strTime,
					bgResId,
					titleBgResId
				));
			}
			return marineDataListMrf;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * TelopCodeからTelopTitleを出力する
	 * @param strTelopCode TelopCode
	 * @return TelopTitle
	 */
	private String getTelopTitle(String strTelopCode) {
		// Returns null for a null or empty code and for a code not found in the telop table.
		if (strTelopCode == null || strTelopCode.equals("")) {
			return null;
		}
		if (!telopName.containsKey(strTelopCode)) {
			return null;
		}
		TelopInfo mTelopInfo = telopName.get(strTelopCode);
		return mTelopInfo.getTitle();
	}

	// Cardの背景図リソース情報
	private class CardBgResSelector {
		// Resource ID
		private final int[] bgResIdSunny = new int[] {
			R.drawable.mountain_bg_sunny_1,
			R.drawable.mountain_bg_sunny_2,
			R.drawable.mountain_bg_sunny_3,
			R.drawable.mountain_bg_sunny_4,
			R.drawable.mountain_bg_sunny_5,
			R.drawable.mountain_bg_sunny_6,
			R.drawable.mountain_bg_sunny_7,
			R.drawable.mountain_bg_sunny_8,
			R.drawable.mountain_bg_sunny_9
		};
		private final int[] bgResIdCloudRainFog = new int[] {
			R.drawable.mountain_bg_cloud_rain_fog_1,
			R.drawable.mountain_bg_cloud_rain_fog_2,
			R.drawable.mountain_bg_cloud_rain_fog_3,
			R.drawable.mountain_bg_cloud_rain_fog_4,
			R.drawable.mountain_bg_cloud_rain_fog_5,
			R.drawable.mountain_bg_cloud_rain_fog_6,
			R.drawable.mountain_bg_cloud_rain_fog_7,
			R.drawable.mountain_bg_cloud_rain_fog_8,
			R.drawable.mountain_bg_cloud_rain_fog_9
		};
		private final int[] bgResIdSnow = new int[] {
			R.drawable.mountain_bg_snow_1,
			R.drawable.mountain_bg_snow_2,
			R.drawable.mountain_bg_snow_3,
			R.drawable.mountain_bg_snow_4,
			R.drawable.mountain_bg_snow_5
		};

		public CardBgResSelector() {
		}

		/**
		 * ResIdを出力する
		 * @param telopCode 天気Code
		 * @return ResId
		 */
		public int getResId(String telopCode) {
			// The code is rounded down to its hundred: "215" becomes 200 and uses the
			// cloud/rain/fog set, and "401" becomes 400 and uses the snow set. 100, and any other
			// hundred such as 500, falls through to the sunny set. Each call picks again, so the
			// same code can give different drawables.
			int roundTelopCode = roundTelopCode(telopCode);
			int resId;
			switch (roundTelopCode) {
				case 100:
				default:
					resId = bgResIdSunny[rand(0, bgResIdSunny.length - 1)];
					break;
				case 200:
				case 300:
					resId = bgResIdCloudRainFog[rand(0, bgResIdCloudRainFog.length - 1)];
					break;
				case 400:
					resId = bgResIdSnow[rand(0, bgResIdSnow.length - 1)];
					break;
			}
			return resId;
		}

		private int roundTelopCode(String telopCode) {
			int result = 100;
			// A null or empty code counts as 100, which is sunny. A non-numeric code throws
			// NumberFormatException, and createMountainDataMrf's catch turns that into a null
			// list.
			if (telopCode == null || telopCode.equals(""))
				return result;

			int nTelopCode = Integer.valueOf(telopCode);
			return (nTelopCode / 100) * 100;
		}

		/**
		 * 乱数を出力する
		 * @param min 最低値
		 * @param max 最大値
		 * @return 乱数
		 */
		private int rand(int min, int max) {
			// Math.random is in [0, 1); multiplying by the range size and flooring gives an
			// integer from 0 to max - min, and adding min shifts it into [min, max]. For example,
			// min 0 and max 8 gives 0 to 8.
			int rand = (int)(Math.floor(Math.random() * (max - min + 1)) + min);
			return rand;
		}
	}

	@Override
	protected boolean containsKey(String id) {
		return mountainDataHash.containsKey(id);
	}

	@Override
	public boolean parseIsValid() {
		// True once at least one point is stored.
		return (mountainDataHash != null && mountainDataHash.size() != 0);
	}

	@Override
	protected void initialize() {
		// Telopの情報を取得する
		telopName = new TelopInfoLoader(context).getHashMap();
	}

	/**
	 * Only JSONException is caught: a missing risk_attr returns null, and a failure partway
	 * returns the entries added before it. The list stays null when the risk array is empty.
	 */
	private List<MountainDataRisk> createMountainDataRisk(JSONObject jsonObj, String target) {
		List<MountainDataRisk> marineDataListRisk = null;

		try {
			JSONObject jsonAttr = jsonObj.getJSONObject("risk_attr");
			long time = jsonParser.getLong(jsonAttr, "time", 0L);
			int stride = jsonParser.getInt(jsonAttr, "stride", 0);

			JSONArray jsonRiskArray = jsonObj.getJSONArray("risk");

			for (int i = 0; i < jsonRiskArray.length(); i++) {
				JSONObject jsonPartObj = jsonRiskArray.getJSONObject(i);
				// Each risk element must have an "alert" array; without one a JSONException ends
				// the loop at that element.
				JSONArray jsonArray = jsonPartObj.getJSONArray("alert");

				long curTime = time + (stride * i);
				String strTime = String.valueOf(curTime);

				MountainDataRisk risk = new MountainDataRisk(jsonArray, strTime);
				if (marineDataListRisk == null) {
					marineDataListRisk = new ArrayList<>();
				}
				marineDataListRisk.add(risk);
			}
		} catch (JSONException e) { }

		return marineDataListRisk;
	}
}
