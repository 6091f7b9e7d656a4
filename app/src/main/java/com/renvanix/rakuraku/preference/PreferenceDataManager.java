/*
 * Keeps the settings-tab card list as a JSON array in a private internal file, converting between
 * that text and CardItem lists with generatePreferenceList and generatePreferenceJson. Reads go
 * through getPreferenceString and writes through savePreference, so every edit rewrites the whole
 * file; the synchronized methods all lock on the one eagerly created instance. On first run
 * setDefaultCardSet copies a bundled asset set. downloadPreferenceData may replace the file with
 * the server's copy and then sets the static start-up flag, while uploadPreferenceData posts the
 * local list and notification choice. The static help status and flag are shared by every caller.
 */
package com.renvanix.rakuraku.preference;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.http.HttpPostTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.util.MarketUtil;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.view.CardBaseView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 設定カードで扱う情報を管理するクラス(シングルトン)
 * 
 */
public class PreferenceDataManager {

	private final static String TAG = "PreferenceDataManager";
	
	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking; the
	 * synchronized methods below all lock on this object.
	 */
	private static PreferenceDataManager instance = new PreferenceDataManager();
	
	/** プリファレンスデータを保存しているファイルパス */
	private static final String PREFERENCE_FILEPATH = "preference.txt";
	
	/** GPSが有効の場合のデフォルトカードセットのJSONファイルパス */
	private static final String DEFAULT_CARD_SET_GPS_ENABLED = "json/default_card_set_gps_enabled.json";

	/** GPSが無効の場合のデフォルトカードセットのJSONファイルパス */
	private static final String DEFAULT_CARD_SET_GPS_DISABLED = "json/default_card_set_gps_disabled.json";
		
	/** お知らせ受信可否ステータス */
	private static String helpStatus = "";

	/** サーバからの設定データ取得完了フラグ */
	private static boolean isLoadingOnStart = false;


	private PreferenceDataManager() {
	}

	public static PreferenceDataManager getInstance() {
		return instance;
	}

	/**
	 * サーバからの設定データ取得完了フラグを設定
	 * @param isLoadingOnStart
	 */
	public static void setLoadingOnStart(boolean isLoadingOnStart) {
		// Static, so the value is seen through every reference; downloadPreferenceData sets it to
		// true once its response is handled, except when it installs the default set.
		PreferenceDataManager.isLoadingOnStart = isLoadingOnStart;
	}

	/**
	 * プリファレンスデータが生成済みかどうかを返す
	 * 
	 * @param context
	 * @return true:生成済み, false:未生成
	 */
	public boolean isPreferenceDataGenerated(Context context) {
		// Only checks that the file exists, so an existing but empty file still counts as
		// generated and setDefaultCardSet would then skip it.
		return context.getFileStreamPath(PREFERENCE_FILEPATH).exists();
	}

	/**
	 * 設定タブカード初期状態のカードセットを設定<br>
	 * ただし、すでにプリファレンスデータ(preference.txt)が生成されている場合は、<br>
	 * 何もしない
	 * 
	 * @param context
	 */
	public void setDefaultCardSet(Context context, boolean isGpsEnabled) {
		// Keeps a saved list from being overwritten by the defaults; downloadPreferenceData
		// reaches this only when the local string is empty, which covers a missing file.
		if (isPreferenceDataGenerated(context)) {
			return;
		}

		try {
			/**
			 * GPSが有効：デフォルトカードセット(GPS有効ver)をセット<br>
			 * GPSが無効：デフォルトカードセット(GPS無効ver)をセット
			 * 
			 * 判定フラグ「isGpsEnabled」に合わせたカードセットを作成する。
			 */
			InputStream is = (isGpsEnabled) ? 
								context.getAssets().open(DEFAULT_CARD_SET_GPS_ENABLED) :
								context.getAssets().open(DEFAULT_CARD_SET_GPS_DISABLED);           
			
			
			// Lines are joined without separators, which JSON tolerates because newlines are only
			// whitespace there; an I/O failure is printed and no file is written.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = "";
			String buf = "";
			while ((line = reader.readLine()) != null) {
				buf += line;
			}

			reader.close();

			// The asset text is parsed into cards and serialized again, so entries whose menuType
			// CardTypeResolver does not recognize are dropped before the first save.
			savePreference(context, generatePreferenceList(buf));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 設定タブに表示するカードリストを取得する
	 *
	 * @param context
	 * @return カードリスト（CardItemオブジェクトのリスト）
	 */
	public synchronized ArrayList<CardItem> getPreferenceList(Context context) {
		// A missing file yields an empty string, on which the JSONArray constructor throws;
		// generatePreferenceList catches that and returns an empty list, so callers always get a
		// list.
		String buf = getPreferenceString(context);
		ArrayList<CardItem> list = generatePreferenceList(buf);
		return list;
	}

	/**
	 * 設定タブに表示するカードリストを設定する<br>
	 *
	 * @param context
	 * @param list
	 *            設定タブに表示するカードのリスト（CardItemオブジェクトのリスト）
	 */
	public synchronized void setCardList(Context context, ArrayList<CardItem> list) {
		// An empty list is ignored, so this method cannot clear the stored cards and the file
		// keeps its previous contents.
		if(list.size() == 0) return;
		savePreference(context, list);
	}

	/**
	 * 設定タブに表示するカードリストにカードを追加する
	 *
	 * @param context
	 * @param item
	 *            追加するカード情報
	 */
	public synchronized void addCard(Context context, CardItem item) {

		// Read-modify-write on the file; being synchronized keeps addCard and removeCard on this
		// instance from interleaving, and the new card goes at the end.
		ArrayList<CardItem> list = getPreferenceList(context);
		list.add(item);

		savePreference(context, list);

	}
	/**
	 * 設定タブに表示するカードリストからカードを削除する
	 * @param context
	 * @param position
	 *            削除するカードの位置
	 */
	public synchronized void removeCard(Context context, int position) {

		ArrayList<CardItem> list = getPreferenceList(context);
		// position indexes the list as parsed, after unknown card types were skipped; an index
		// outside 0..size-1 makes ArrayList throw IndexOutOfBoundsException before anything is
		// saved.
		list.remove(position);

		savePreference(context, list);
	}


	/**
	 * 渡されたカードリスト（CardItemオブジェクトのリスト）を設定情報（内部ストレージ：プリファレンス用ファイル）に保存する<br>
	 *
	 * @param context
	 * @param list 設定タブに表示するカードのリスト（CardItemオブジェクトのリスト）
	 */
	public synchronized void savePreference(Context context, ArrayList<CardItem> list) {
		String json = generatePreferenceJson(list);
		try {
			// MODE_PRIVATE without MODE_APPEND replaces any existing file, so afterwards the file
			// holds exactly the serialized given list.
			FileOutputStream fileOutputStream = context.openFileOutput(PREFERENCE_FILEPATH, Context.MODE_PRIVATE);
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
			pw.append(json);
			// PrintWriter records write errors instead of throwing them, so the catch below only
			// sees failures from opening the file or creating the writer.
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>
	 * カード情報とお知らせ受信可否ステータスをサーバにアップロードする。
	 * </p>
	 * 
	 * <p>
	 * 「お知らせ受信可否ステータス」のみを送信する場合は本メソッドの引数pHelpStatusをtrueにする。
	 * その際にはプリファレンスファイル(カード設定状態)はアップロードされない。
	 * </p>
	 * @param context
	 * @param pHelpStatus	true:お知らせ受信可否ステータスのみをアップロード
	 */
	public synchronized void uploadPreferenceData(Context context, boolean showSmallLoading, boolean pHelpStatus) {
		
		// akey取得
		UtilProf util = new UtilProf(context);
		String akey = util.getAkey();
		
		// カード設定状況取得
		ArrayList<CardItem> preferenceList = getPreferenceList(context);
		String json = generatePreferenceJson(preferenceList);
		// Inverts the local notification setting into an opt-out value: notifications on gives "0"
		// and off gives "1", which is how downloadPreferenceData reads info_optout back, with 0
		// meaning on.
		String help_status = (util.getNotificationState() == true) ? String.valueOf(0) : String.valueOf(1);

		// アップロード
		HttpPostTask httpPostTask = new HttpPostTask(context, new HttpTaskBase.OnHttpTaskListener() {

			// Both callbacks are empty, so the upload result, success or failure, is not acted on.
			@Override
			public void onStarted() {
			}

			@Override
			public void onFinished(HttpTaskBase.HttpTaskResult result, String response) {
			}
		});
		httpPostTask.setPostValue("akey", akey);
		
		/*** お知らせ受信可否ステータスのみをアップロード ***/
		if(pHelpStatus) {
			
			// In this branch only the akey and the fixed "nochange" value are posted; the json and
			// opt-out values computed above are not sent.
			httpPostTask.setPostValue("help_status", "nochange");
			httpPostTask.execute(context.getString(R.string.url_help_status));

		}
		/*** カード情報をアップロード ***/
		else {
			httpPostTask.setPostValue("json", json);
			httpPostTask.setPostValue("info_optout", help_status);
			
			// The card-submit endpoint depends on MarketUtil.isAuMarket, the same test
			// downloadPreferenceData uses to pick its fetch URL.
			String url_help_status = MarketUtil.isAuMarket(context) ?
					context.getString(R.string.url_card_submit_au) : context.getString(R.string.url_card_submit);
			httpPostTask.execute(url_help_status);
		}
	}
	/**
	 * <p>
	 * サーバーからカードの設定情報とお知らせ受信可否のステータスを取得し、反映する。
	 * </p>
	 * 
	 * <p>
	 * お知らせステータスが"2"の場合のみ、サーバーのカード設定を取得し、
	 * 内部ストレージの内容と異なっていれば保存する。
	 * </p>
	 * 
	 * @param context
	 */
	public synchronized void downloadPreferenceData(final Context context, boolean showSmallLoading) {

		// akey取得
		UtilProf util = new UtilProf(context);
		String akey = util.getAkey();

		// サーバからカード設定状況取得
		HttpPostTask httpPostTask = new HttpPostTask(context, new HttpTaskBase.OnHttpTaskListener() {

			@Override
			public void onStarted() {
			}

			@Override
			public void onFinished(HttpTaskBase.HttpTaskResult result, String response) {
				// Runs when the request finishes; a null response is treated as no server data.
				try {

					// 応答がなく、ローカルの設定もない場合はデフォルトカードセットを設定する
					if (response == null && getPreferenceString(context).equals("")) {
						/* Google Play Servicesが使用できるかどうかでデフォルトカードセットを設定する。 */
						setDefaultCardSet(context, servicesConnected(context));
						// This return skips setLoadingOnStart(true) below.
						return ;
					}

					// A missing key or malformed body throws JSONException, which skips the rest
					// and falls through to setLoadingOnStart(true) below.
					if (response != null) {
						JSONObject obj = new JSONObject(response);

						String help_status = obj.getString("help_status");
						int info_optout = obj.getInt("info_optout");

						//プリファレンスに保存
						UtilProf prof;
						prof = new UtilProf(context);
						// info_optout 0 turns notifications on and any other value turns them off;
						// this is stored before help_status is checked, so it applies in both
						// branches.
						if ((info_optout) == 0) {
							prof.setNotificationState(true);
						} else {
							prof.setNotificationState(false);
						}
						
						if (help_status != null) {
							// Only "2" lets the server's card list replace the local one; any
							// other value, for example "1", records the status, marks loading done
							// and returns with the file untouched.
							if (!help_status.equals("2")) {
								// お知らせ受信可否のステータスのみを反映する場合。
								setHelpStatus(help_status);
								setLoadingOnStart(true);
								return;
							} else {
								// JSONを仕入れ、設定カード情報を反映する場合。
								setHelpStatus(help_status);

								JSONArray array = obj.getJSONArray("setting");
								String json = array.toString();
								// A plain text comparison with the stored file; any textual
								// difference, such as key order, triggers a save. That save is
								// harmless when the content is the same, because the same list is
								// rewritten.
								if (!json.equals(getPreferenceString(context))) {
									
									// 即時に保存
									savePreference(context, generatePreferenceList(json));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				setLoadingOnStart(true);
			}

		});
		// The request carries only the akey; the reply decides the notification setting and, for
		// status "2", the card list.
		httpPostTask.setPostValue("akey", akey);
		String url_card_setting = MarketUtil.isAuMarket(context) ?
				context.getString(R.string.url_card_setting_au) : context.getString(R.string.url_card_setting);
		httpPostTask.execute(url_card_setting);

	}

	/**
	 * サーバ側のお知らせ受信可否ステータスを更新する。
	 * 
	 * @param context
	 * @param help
	 *            送信するお知らせ受信可否ステータス
	 */
	public void setServerHelpStatus(final Context context, String help) {

		UtilProf util = new UtilProf(context);
		String akey = util.getAkey();

		final String helpstatus = help;
		HttpPostTask httpPostTask = new HttpPostTask(context, new HttpTaskBase.OnHttpTaskListener() {

			@Override
			public void onStarted() {
			}

			// On any result other than RES_OK the locally stored help status becomes "false"; on
			// success nothing local changes.
			@Override
			public void onFinished(HttpTaskBase.HttpTaskResult result, String response) {
				// 通信に失敗した場合はプリファレンスのヘルプ状態を"false"にする
				if (!result.equals(HttpTaskBase.HttpTaskResult.RES_OK)) {
					UtilProf prof;
					prof = new UtilProf(context);
					prof.setHelpStatus("false");
				}
			}
		});
		httpPostTask.setPostValue("akey", akey);
		httpPostTask.setPostValue("help_status", helpstatus);
		httpPostTask.execute(context.getString(R.string.url_help_status));
	}

	/**
	 * 渡されたJSONフォーマットの文字列を、各ItemのListに展開し返す<br>
	 *
	 * @param jsonStr
	 *            設定タブに表示するカードリストの情報（JSONオブジェクトの文字列）
	 * @return jsonをパースし取得したカードリスト（CardItemオブジェクトのリスト）
	 */
	public ArrayList<CardItem> generatePreferenceList(String jsonStr) {

		// Always returns a new list: null input gives it empty, and a parse error part-way returns
		// the cards read before the failing entry.
		ArrayList<CardItem> list = new ArrayList<CardItem>();

		if (jsonStr == null) {
			return list;
		}

		try {
			JSONArray jSonArray = new JSONArray(jsonStr);
			JSONObject obj;
			String menuType;
			String areaName;
			int useGPS;

			for (int i = 0; i < jSonArray.length(); i++) {

				CardItem item = new CardItem();

				obj = jSonArray.getJSONObject(i);

				menuType = UtilJson.getString(obj, "menuType");
				CardBaseView.CardType cardType = CardTypeResolver.getCardType(menuType);
				// cardTypeがnullの場合、無効なものとみなす
				if (cardType == null) {
					continue;
				}

				areaName = UtilJson.getString(obj, "areaName");

				// Only a useGPS value of 1 counts as GPS on, so 0 or any other number gives false
				// for both the title and setUseGPS.
				useGPS = UtilJson.getInt(obj, "useGPS");

				item.setCardType(cardType);
				// The title is derived here from type, area and GPS flag instead of being read
				// from JSON, and generatePreferenceJson does not write it back.
				item.setTitle(CardNameResolver.getActualCardNameWithLocation(cardType, areaName, useGPS == 1));
				item.setAreaName(areaName);
				item.setAreaCode(UtilJson.getString(obj, "areaCode"));
				// Coordinates are read as floats and turned back into strings, so they pass
				// through float precision of about seven significant digits.
				item.setLatitude(String.valueOf(UtilJson.getFloat(obj, "lat")));
				item.setLongitude(String.valueOf(UtilJson.getFloat(obj, "lon")));
				item.setUseGPS(useGPS == 1 ? true : false);

				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * カードリスト（CardItemオブジェクトのリスト）からJSONフォーマットの文字列を生成し返す<br>
	 *
	 * @param list
	 *            カードリスト（CardItemオブジェクトのリスト）
	 * @return listからjsonを生成し、その文字列を返す
	 */
	private String generatePreferenceJson(ArrayList<CardItem> list) {

		JSONArray jArray = new JSONArray();

		int length = list.size();

		for (int i = 0; i < length; i++) {
			CardItem item = list.get(i);
			JSONObject obj = new JSONObject();
			try {
				// Writes the fields generatePreferenceList reads, except the title: lat and lon go
				// out as the item's strings and useGPS as 1 or 0. A put failure is printed, and
				// the partly filled object is still added.
				obj.put("menuType", CardTypeResolver.getFormatedCardName(item.getCardType()));
				obj.put("areaName", item.getAreaName());
				obj.put("lat", item.getLatitude());
				obj.put("lon", item.getLongitude());
				obj.put("useGPS", item.isUseGPS() ? 1 : 0);
				obj.put("areaCode", item.getAreaCode());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jArray.put(obj);

		}
		return jArray.toString();
	}

	/**
	 * 設定情報(プリファレンス用ファイル)を読み込み、文字列を返す
	 * 
	 * @return preferenceファイルより読み込んだ文字列
	 */
	public String getPreferenceString(Context context) {

		String buf = "";

		try {

			// openFileInput throws FileNotFoundException, an IOException, when no file exists, so
			// the method then returns an empty string.
			FileInputStream fileInputStream = context.openFileInput(PREFERENCE_FILEPATH);

			BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));

			String line = "";
			while ((line = reader.readLine()) != null) {
				// Lines are concatenated without newlines, the same way setDefaultCardSet reads
				// the assets.
				buf += line;
			}

			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return buf;
	}
	
	/**
	 * お知らせ受信可否ステータスを取得する<br>
	 * 
	 * @return お知らせ受信可否ステータス
	 */
	public String getHelpStatus() {
		return helpStatus;
	}
	
	/**
	 * お知らせ受信可否ステータスを設定する<br>
	 * 
	 * @param help
	 *            お知らせ受信可否ステータス
	 */
	public void setHelpStatus(String help) {
		// Writes the static field, so the value is shared by every user of the class; nothing here
		// persists it.
		helpStatus = help;
	}

	/**
	 * Google Play Servicesが使用可能かをチェック
	 * 
	 * @return true:使用可能 false:使用不可
	 */
	private boolean servicesConnected(Context context) {
		/** Google Play Services が使えるかどうかを確認 */
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Any result code other than SUCCESS counts as unavailable, which selects the GPS-disabled
		// default set.
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isLoadingOnStart() {
		return isLoadingOnStart;
	}

	/**
	 * 台風カードを追加する処理
	 * 
	 * @return true:台風カードを追加、false:既に追加済み,もしくは追加できない状態
	 */
	public boolean addTyphoonCard(Context context,boolean go) {
		UtilProf prof = new UtilProf(context);
		// The stored flag means the typhoon step already ran; it is set below whether or not a
		// card is added, so this method adds the card at most once per stored profile.
		boolean isDelete = prof.getAddTyphoon();
		
		//過去に追加処理を行っている場合は追加しない
		if(isDelete)return false;
		
		ArrayList<CardItem> list = getInstance().getPreferenceList(context);

		//既に台風カードが追加されていないか
		for(int i=0;i<list.size();i++){
			CardItem item = list.get(i);
			if(item.getCardType()==CardBaseView.CardType.TYPHOON){
				go = true;
			}
		}
		
		//上限数を超えていないか
		if(getPreferenceList(context).size() >= 50){
			go = true;
		}
		
		// Set before the outcome is known, so a run blocked by an existing card, by the limit or
		// by go=true also stops every later attempt.
		prof.setAddTyphoon(true);
		
		if(go){
			return false;
		}
		CardItem item = new CardItem();
		item.setCardType(CardBaseView.CardType.TYPHOON);
		// The new card has only its type set; addCard reads the file again and appends it at the
		// end.
		addCard(context, item);
		return true;
	}
}
