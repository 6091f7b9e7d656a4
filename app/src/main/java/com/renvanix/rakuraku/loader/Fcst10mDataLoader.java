/*
 * Keeps a single shared loader for ten-minute forecast data and for the display options available
 * at one position. startLoadFcst10mOption cancels any earlier options request, empties the option
 * list, and issues an HTTP GET whose JSON fills mode1, mode2 and an option list sorted by numeric
 * code. parseJson turns a forecast response into one list of Fcst10mData per card key, with
 * entries ten minutes apart, and then reports completion for every stored key. Both parsers map
 * each code to display resources through TelopResource. They round an unknown code down to a
 * multiple of ten and drop any code that still has no resource.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.common.TelopResource;
import com.renvanix.rakuraku.common.TelopResourceInfo;
import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.loader.data.Fcst10mData;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.util.UtilUrl;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 10分毎天気情報のロードを行うクラス。<br>
 */
public class Fcst10mDataLoader extends MultipleLocationDataLoaderBase {

    //----------------------------------------------------------------------
    // インスタンス変数
    //----------------------------------------------------------------------
    private static Fcst10mDataLoader instance = new Fcst10mDataLoader();

    /**
     * Maps a card key to its forecast entries; each stored list holds at least one entry, and keys
     * persist across parses until they are replaced, removed or cleared by clearData.
     */
    private ConcurrentHashMap<String, List<Fcst10mData>> fcst10mDataHash = new ConcurrentHashMap<String, List<Fcst10mData>>();

    private final static String BASE_URL = "http://api.example/smart/fcst10m/ap_fcst10m_mul.cgi";
    private final static String BASE_URL_OPTIONS = "http://api.example/smart/fcst10m/ap_options.cgi";

    private TelopResource telopResource = TelopResource.getInstance();

    // 以下、10mオプション設定で使用
    private HttpGetTask fcst10mOptionsGetTask = null;
    /**
     * parseOptions appends to this list in ascending key order, so it must be emptied before each
     * load; startLoadFcst10mOption does this through stopLoadOption.
     */
    private List<Fcst10mData> fcst10mOptionList = new ArrayList<Fcst10mData>();

    /**
     * Set at the start of parseOptions, so they keep the newest response's values even if building
     * the option list then fails; stopLoadOption does not reset them.
     */
    private String mode1 = null;
    private String mode2 = null;

    //----------------------------------------------------------------------
    // コンストラクタなど
    //----------------------------------------------------------------------
    /**
     * シングルトンのコンストラクタ
     */
    private Fcst10mDataLoader() {
        super();
    }

    public static Fcst10mDataLoader getInstance() {
        return instance;
    }

    /**
     * Nothing to set up here, because all fields are initialized at declaration.
     */
    @Override
    protected void initialize() {
    }

    //----------------------------------------------------------------------
    // ロード＆ゲッター
    //----------------------------------------------------------------------
    /**
     * 10分予報オプション取得
     *
     * @return 10分予報オプションリスト
     */
    public List<Fcst10mData> getFcst10mOptionList() {
        return fcst10mOptionList;
    }

    /**
     * 10分予報取得種別
     *
     * @return 10分予報取得種別
     */
    public String getMode1() {
        return mode1;
    }

    /**
     * 10分予報対応状況
     *
     * @return 10分予報対応状況
     */
    public String getMode2() {
        return mode2;
    }

    /**
     * 10分表示オプションをロード
     *
     * @param lat 緯度
     * @param lon 経度
     */
    public void startLoadFcst10mOption(String lat, String lon) {
        // Missing coordinates return before stopLoadOption, so the previous request and option
        // list stay as they were.
        if (isEmpty(lat) || isEmpty(lon)) {
            return;
        }

        UtilUrl utilUrl = new UtilUrl(BASE_URL_OPTIONS);
        utilUrl.addParam("lat", lat);
        utilUrl.addParam("lon", lon);
        utilUrl.addTimestamp();

        // Cancels any earlier request and empties the list, because parseOptions appends to it
        // instead of replacing it.
        stopLoadOption();

        fcst10mOptionsGetTask = new HttpGetTask(context, new HttpTaskBase.OnHttpTaskListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(HttpTaskBase.HttpTaskResult resultCode, String json) {
                // Only an RES_OK result with a non-empty body is parsed; any other outcome leaves
                // the list empty and mode1 and mode2 unchanged.
                if (resultCode == HttpTaskBase.HttpTaskResult.RES_OK) {
                    if (!isEmpty(json)) {
                        parseOptions(json);
                    }
                }
            }
        });
        fcst10mOptionsGetTask.start(utilUrl.getUrl());
    }

    private boolean parseOptions(String json) {
        try {
            JSONObject jsonObjectRoot = new JSONObject(json);

            // 取得種別の取得
            mode1 = UtilJson.getString(jsonObjectRoot, "mode1");

            // 対応種別の取得
            mode2 = UtilJson.getString(jsonObjectRoot, "mode2");

            // オプション情報の取得
            JSONObject jsonObjectOption = UtilJson.getJSONObject(jsonObjectRoot, "o1");

            // オプションリストのキーを一旦セット
            List<String> list = new ArrayList<String>();

            // Keys are collected first so they can be ordered numerically below.
            Iterator<String> iterator = jsonObjectOption.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                list.add(key);
            }

            // キーをソートする
            Collections.sort(list, new Comparator<String>() {
                    @Override
                    public int compare(String key1, String key2) {
                        // Keys compare as integers, so "5" sorts before "10"; a non-numeric key
                        // throws out of the sort, and parseOptions returns false with mode1 and
                        // mode2 already set.
                        int num1 = Integer.valueOf(key1);
                        int num2 = Integer.valueOf(key2);

                        if (num1 > num2) {
                            return 1;
                        } else if (num1 < num2) {
                            return -1;
                        }

                        return 0;
                    }
                }
            );

            // An empty "o1" object returns false and leaves the list empty.
            if (list.size() == 0) {
                return false;
            }

            // オプションをリストに詰める
            for (int i = 0; i < list.size(); i++) {
                String key = list.get(i);

                String value = UtilJson.getString(jsonObjectOption, key);

                String code = key;
                // Round-down example: "215" with no resource of its own looks up "210". A key that
                // cannot be parsed as an integer throws, ends parsing and keeps the entries
                // already added.
                if (!containsKeyTelopResource(key)) {
                    // 文字列を数値に変換し、10の位にきっている部分で計算を行う。
                    code = String.valueOf(Integer.valueOf(key) / 10 * 10);
                }

                TelopResourceInfo telopResInfo = getTelopResInfo(code);

                if (telopResInfo == null) {
                    // 表示に必要なリソースが取得できなかったコードはダメ
                    continue;
                }

                // Options reuse Fcst10mData with no time or mmph. The option text goes in the slot
                // createFcstDataList uses for fstr, the unrounded key goes in the code slot, and
                // the card resource is 1.
                fcst10mOptionList.add(
                    new Fcst10mData(
                        null,
                        null,
                        value,
                        key,
                        1,
                        telopResInfo.getTelopId(),
                        telopResInfo.getBgId()
                    )
                );
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 10分予報取得の中断
     */
    public void stopLoadOption() {
        if (fcst10mOptionsGetTask != null) {
            fcst10mOptionsGetTask.cancel(true);
            fcst10mOptionsGetTask = null;
        }

        // リストの解除
        removeList();
    }

    /**
     * オプションリストのサイズを取得
     *
     * @return 対応する10分予報オプションのサイズ
     */
    public int getFcst10mOptionListSize() {
        return (fcst10mOptionList == null) ? 0 : fcst10mOptionList.size();
    }

    /**
     * リスト削除
     */
    private void removeList() {
        // Empties the list in place, so a reference previously returned by getFcst10mOptionList
        // sees the change.
        if (fcst10mOptionList != null && fcst10mOptionList.size() > 0) {
            for (int i = 0; i < fcst10mOptionList.size(); i++) {
                fcst10mOptionList.remove(i);
            }

            fcst10mOptionList.clear();
        }
    }

    /**
     * 10分天気リストを取得する。
     * @param key 住所カード上の順番を指すキー
     * @return 10分天気リスト
     */
    public List<Fcst10mData> getFcst10mDataList(String key) {
        // An absent key returns null rather than an empty list.
        if (!containsKey(key)) {
            return null;
        }

        return fcst10mDataHash.get(key);
    }

    /**
     * キーが設定されているかチェックする。
     *
     * @return true: データあり、false: データなし
     */
    @Override
    protected boolean containsKey(String key) {
        return fcst10mDataHash.containsKey(key);
    }

    //----------------------------------------------------------------------
    // 自動更新用のロード
    //----------------------------------------------------------------------
    @Override
    protected void resetJsonUrl() {
        // Resets the inherited url field to the bare forecast endpoint.
        url = BASE_URL;
    }

    @Override
    protected void clearData() {
        if (fcst10mDataHash != null && fcst10mDataHash.size() > 0) {
            // ConcurrentHashMap allows removal while iterating its key set, so this loop does not
            // throw, and clear() then empties anything added meanwhile.
            for (String key: fcst10mDataHash.keySet()) {
                fcst10mDataHash.remove(key);
            }

            fcst10mDataHash.clear();
        }
    }

    @Override
    public void parseJson(String json, boolean isSingleCard, String paramKey) {
        // An empty body is reported through setError, and no per-key callbacks are made.
        if (json == null || json.equals("")) {
            // jsonデータなし
            setError(true);
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjRoot = UtilJson.getJSONObject(jsonArray, i);

                // In single-card mode every element maps to the one FCST_10M card name, so a later
                // element overwrites an earlier one; a null key skips the element.
                String index = createKey(paramKey, i);

                if (isSingleCard) {
                    index = CardBaseView.getCardTypeName(CardBaseView.CardType.FCST_10M);
                }

                if (index == null) {
                    continue;
                }

                // m秒を秒に変換
                long msec = UtilJson.getLong(jsonObjRoot, "msec");
                // msec 90000 gives baseTime 90, so the entries are timed at 90, 690 and 1290
                // seconds.
                long baseTime = msec / 1000;

                // mapにセット
                List<Fcst10mData> fcstDataList = createFcstDataList(jsonObjRoot, "fcst", baseTime);
                // With no usable entries the key is removed, so an older list for that card is not
                // reported again.
                if (fcstDataList == null) {
                    fcst10mDataHash.remove(index);
                    continue;
                }
                fcst10mDataHash.put(index, fcstDataList);
            }

            // Finishes every key in the map, including keys kept from earlier responses. An
            // exception reports false for the keys present, and nothing at all if the map is
            // empty.
            parseResult(true);
        } catch (Exception e) {
            parseResult(false);
        }
    }

    private void parseResult(boolean isSuccess) {
        if (fcst10mDataHash != null && fcst10mDataHash.size() > 0) {
            for (String key: fcst10mDataHash.keySet()) {
                callbackFinished(key, isSuccess);
            }
        }
    }

    /**
     * 予報リスト生成
     *
     * @param jsonObj JSONデータのオブジェクト
     * @param childName JSON構造上の子ルート名
     * @param baseTime 基準の時間（秒）
     * @return 予報データのリスト
     */
    private List<Fcst10mData> createFcstDataList(JSONObject jsonObj, String childName, long baseTime) {
        try {
            JSONArray jsonArray = UtilJson.getJSONArray(jsonObj, childName);

            List<Fcst10mData> fcstDataList = null;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjRoot = UtilJson.getJSONObject(jsonArray, i);

                int addVal = 10 * 60; // 10分（秒）

                // Time comes from the array position, not the count of kept items, so a skipped
                // entry leaves a gap: i = 2 is always baseTime + 1200.
                String time = String.valueOf(baseTime + (addVal * i));

                String mmph = UtilJson.getString(jsonObjRoot, "mmph");
                String fstr = UtilJson.getString(jsonObjRoot, "fstr");

                String fcst = UtilJson.getString(jsonObjRoot, "fcst");
                // Unknown codes round down the same way, for example "37" becomes "30"; a
                // non-numeric code throws, this method returns null, and parseJson drops the key.
                if (!containsKeyTelopResource(fcst)) {
                    // 文字列を数値に変換し、10の位にきっている部分で計算を行う。
                    fcst = String.valueOf(Integer.valueOf(fcst) / 10 * 10);
                }

                // 表示データ取得
                TelopResourceInfo telopResInfo = getTelopResInfo(fcst);
                // カード表示用リソースID取得
                int cardTelop = getCardTelopResId(fcst);

                // Only the pinpoint lookup decides whether an entry is kept; the card resource
                // from getFcstWeek is not checked.
                if (telopResInfo == null) {
                    // 表示に必要なリソースが取得できなかったコードはダメ
                    continue;
                }

                // The list is created lazily, so a response with no usable entries returns null,
                // which parseJson treats as no data for the key.
                if (fcstDataList == null) {
                    fcstDataList = new ArrayList<Fcst10mData>();
                }

                fcstDataList.add(
                    new Fcst10mData(
                        time,
                        mmph,
                        fstr,
                        fcst,
                        cardTelop,
                        telopResInfo.getTelopId(),
                        telopResInfo.getBgId()
                    )
                );
            }

            return fcstDataList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * テロップリソース取得
     *
     * @param key コード。
     * @return テロップリソース情報
     */
    private TelopResourceInfo getTelopResInfo(String key) {
        // Callers treat a null result as a code with no display resources.
        return telopResource.getPinpoint(key);
    }

    /**
     * テロップリソース存在チェック
     *
     * @param key リソースに登録されているキー(コード)
     * @return 存在する場合:true、存在しない場合:false
     */
    private boolean containsKeyTelopResource(String key) {
        return telopResource.containsKeyPinpoint(key);
    }

    /**
     * カードで使用する週間天気のテロップリソース取得
     *
     * @param key コード
     * @return カードで使用する週間天気のテロップリソースID
     */
    private int getCardTelopResId(String key) {
        // The card icon comes from the weekly-forecast table, separate from the pinpoint table
        // used for the telop and background IDs.
        return telopResource.getFcstWeek(key);
    }

    @Override
    public boolean parseIsValid() {
        // True once any card key holds data, including data left over from an earlier parse.
        return fcst10mDataHash != null && fcst10mDataHash.size() != 0;
    }

    /**
     * 空かどうかを判断する。
     *
     * @param value 文字列
     * @return 空ならtrue,空じゃなければfalse
     */
    private boolean isEmpty(String value) {
        return (value == null || value.length() == 0);
    }
}
