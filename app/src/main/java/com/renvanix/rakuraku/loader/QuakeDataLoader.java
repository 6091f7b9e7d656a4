/*
 * Singleton loader for the earthquake list. The JSON url is fixed, and parseJson rebuilds
 * quakeDataArray from the response array. The first entry supplies the values returned by
 * getImageUrl and getLatestTm. clear stops the task, drops the list and recycles the latest image,
 * so the data must be parsed again before these return values.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.loader.data.QuakeData;
import com.renvanix.rakuraku.loader.data.QuakePointData;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地震のjsonを取得する処理<br>
 */
public class QuakeDataLoader extends SingletonDataLoaderBase {

	private static QuakeDataLoader instance = new QuakeDataLoader ();

	private final String BASE_URL = "http://mws.cdn.data.example/rkrk/quake/json/quake.json";

	/**
	 * Keys are looked up in this order, so each entry's point list follows this order, and keys
	 * missing from the JSON are skipped.
	 */
	private static final String[] shindoList = {"S7","S6+","S6-","S5+","S5-","S4","S3","S2","S1"};

	/**
	 * Null means nothing has been parsed yet, clear was called, or the last parse threw;
	 * parseIsValid treats both null and empty as invalid.
	 */
	private ArrayList<QuakeData> quakeDataArray = null;

	private QuakeDataLoader () {
	}

	/*	singleton	start	*/

	public static QuakeDataLoader getInstance () {
		return instance;
	}

	/*	singleton	finish	*/

	/**
	 * 解析した地震データを返却します.<br>
	 * 
	 * @return
	 */
	public ArrayList<QuakeData> getQuakeData () {
		return quakeDataArray;
	}

	@Override
	protected CardBaseView.CardType getCardType () {
		return CardBaseView.CardType.QUAKE;
	}

	@Override
	public String getImageUrl () {
		try {
			if (quakeDataArray == null) {
				return null;
			}
			// get(0) on an empty list throws IndexOutOfBoundsException, which is caught so the
			// method returns null.
			QuakeData quakeData = quakeDataArray.get (0);
			if (quakeData == null) {
				return null;
			}
			return quakeData.getImgsrc ();
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public void clear () {
		// The error flag is reset and the task is stopped before the list is dropped, so a clear
		// leaves no pending work and no stale error.
		setError (false);
		stopTask ();
		if (quakeDataArray != null) {
			quakeDataArray.clear ();
		}
		quakeDataArray = null;
		recycleLatestImage ();
	}

	@Override
	public String getJsonUrl () {
		return BASE_URL;
	}

	@Override
	public void parseJson (String latestJson) {
		//	地震データの初期化
		quakeDataArray = new ArrayList<QuakeData> ();
		try {
			//	read json
			JSONArray baseJsonArray = new JSONArray (latestJson);
			for (int i=0; i<baseJsonArray.length (); i++) {
				JSONObject internalJSONObject = UtilJson.getJSONObject (baseJsonArray, i);
				String id = UtilJson.getString (internalJSONObject, "id");
				String imgsrc = UtilJson.getString (internalJSONObject, "imgsrc");
				String atime = UtilJson.getString (internalJSONObject, "atime");
				String maxrank = UtilJson.getString (internalJSONObject, "maxrank");
				String maxclass = UtilJson.getString (internalJSONObject, "maxclass");
				String spot = UtilJson.getString (internalJSONObject, "spot");
				String spotmag = UtilJson.getString (internalJSONObject, "spotmag");
				String spotdep = UtilJson.getString (internalJSONObject, "spotdep");
				List<QuakePointData> quakePointDataList = createQuakePointDataList (internalJSONObject);
				String wave = UtilJson.getString (internalJSONObject, "wave");
				// Entries keep the order of the response, so index 0, which the getters read, is
				// the first element sent.
				quakeDataArray.add (new QuakeData (id,imgsrc,atime,maxrank,maxclass,spot,spotmag,spotdep,quakePointDataList,wave));
			}
			setError (false);
		} catch (Exception e) {
			// A failure in any element throws away every entry parsed so far, not just the bad
			// one.
			quakeDataArray.clear ();
			quakeDataArray = null;
			setError (true);
		}
	}

	/**
	 * 地震地点情報をrakurakuに適したところから取得してListデータとして返却する.<br>
	 * <br><span style="color:red">例外が出ても無視する</span>
	 * 
	 * @param baseJson
	 * @return List<QuakePointData>
	 */
	private List<QuakePointData> createQuakePointDataList (JSONObject baseJson) {
		if (baseJson == null) {
			return null;
		}
		List<QuakePointData> quakePointDataList = new ArrayList<QuakePointData> ();

		QuakePointData quakePointData;
		JSONObject shindo;
		for (int i=0; i<shindoList.length; i++) {
			// Each key has its own try, so a malformed intensity object skips only that key and
			// the rest of the entry still loads.
			try {
				shindo = UtilJson.getJSONObject (baseJson, shindoList[i]);
				if (shindo == null) {
					continue;
				}
				String shindoLevel = UtilJson.getString (shindo, "shindo");
				String point = UtilJson.getString (shindo, "point");
				quakePointData = new QuakePointData (shindoList[i],shindoLevel,point);
				quakePointDataList.add (quakePointData);
			} catch (Exception e) {
				
			}
		}
		
		
		return Collections.unmodifiableList (quakePointDataList);
	}

	@Override
	public boolean parseIsValid () {
		// An empty array counts as invalid even when parsing finished without error.
		if (quakeDataArray == null || quakeDataArray.size () == 0) {
			return false;
		}
		return true;
	}


	@Override
	public String getLatestTm () {
		if (quakeDataArray == null) {
			return null;
		}
		try {
			QuakeData quakeData = quakeDataArray.get (0);
			if (quakeData == null) {
				return null;
			}
			return quakeData.getAtime ();
		} catch (Exception e) {
		}
		return null;
	}
}
