/*
 * Serves as the shared base for the screens that add a card. It builds a header with an optional
 * keyword search box and a current-position button, a footer back button, and a list of candidate
 * places fetched over HTTP. Parsed results become CardItem lists. isItemAlreadySelected flags each
 * item against the saved preference list, using a key whose form depends on the card type.
 * showCardAddDialog confirms and saves a card, then calls finishAll, so each non-root screen in
 * the chain gets finish_all in onActivityResult and closes as well. One HttpGetTask at a time is
 * kept in getTask, shared by list loading and keyword search.
 */
package com.renvanix.rakuraku;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.preference.AddCardDetailJsonParser;
import com.renvanix.rakuraku.preference.AddCardListAdapter;
import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.CardNameResolver;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.CustomDialog;
import com.renvanix.rakuraku.view.SearchKeywordView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AddCardBase extends ActivityBase implements AdapterView.OnItemClickListener, View.OnClickListener {

    //API-URL
    protected static final String WARD_API_URL = "http://renvanix.jp/smart/api_pref_city.cgi?pref=";
    /**
     * These list URLs end with their query parameter name, so a caller appends the area or
     * prefecture value directly.
     */
    protected static final String LIVECAM_API_URL = "http://renvanix.jp/ip/livecam_list_json.cgi?area=";
    protected static final String GOLF_API_URL = "http://renvanix.jp/rkrk/api_golf_list.cgi?pref=";
    // 海況用
    protected static final String MARINE_API_URL = "http://renvanix.jp/rkrk/api_marine_list.cgi?area=";
    // 山岳用
    protected static final String MOUNTAIN_API_URL = "http://renvanix.jp/rkrk/api_mountain_list.cgi?area=";
    // 地域検索・検索APIURL
    private static final String FREEWORD_API_URL = "http://renvanix.jp/s/pinpoint/search/api.cgi?query=";
    /**
     * Keyword search endpoints: searchFreeWord picks one by currentCardType and appends the UTF-8
     * encoded keyword.
     */
    private static final String SEARCH_API_URL_MARINE = "http://renvanix.jp/rkrk/api_marine_search.fcgi?q=";
    private static final String SEARCH_API_URL_MOUNTAIN = "http://renvanix.jp/rkrk/api_mountain_search.cgi?q=";

    // ActivityForResultのリクエストコード
    protected static final int REQ_CODE_ADDCARD = 1000;

    protected Context context;
    protected View headerView;
    protected View footerView;
    protected ListView listView;
    /**
     * Assigned in prepairViews; both request paths show and hide it, so prepairViews has to run
     * before either.
     */
    private FrameLayout progressView;
    protected AddCardListAdapter adapter;
    protected PreferenceDataManager preferenceDataManager;
    /**
     * Most recent HTTP task. searchFreeWord cancels it before starting a new one, while
     * getItemListFormAPI overwrites it without cancelling.
     */
    protected HttpGetTask getTask;
    /**
     * When true, onActivityResult ignores finish_all and onWindowFocusChanged uploads the
     * preference data.
     */
    protected boolean isRoot = false;

    private ButtonBack buttonBack;
    private TextView headerText1;
    private TextView headerText2;
    private TextView cardName;

    private SearchKeywordView searchView;
    protected TextView currentPositionButton;

    /**
     * Replaced by list loads, search results and noHit; showCardAddDialog walks it to refresh the
     * selected flags after saving.
     */
    protected ArrayList<CardItem> itemList;
    /**
     * Card type used when parsing, when checking for saved cards and when building the
     * current-position card; the search URL and parser choice go by currentCardType instead.
     */
    protected CardBaseView.CardType cardType;

    // 一番下のレイヤーの一覧を表示中
    protected boolean isLowestLevel = false;
    protected boolean isSearching = false; // フリーワード検索中
    /**
     * Set in onStarted of a list load and cleared only after a successful load; onKeyUp uses it to
     * decide whether to cancel getTask.
     */
    protected boolean isLoadingData = false; // 非同期処理中
    protected boolean isSearchAvailable = false; // 検索有効にする
    protected boolean isSearchResultOnList = false; // 検索結果をリストに表示中
    protected boolean isCurrentPositionAvailable = false; // 現在地ボタンを表示する
    /**
     * Set only by generateAdapter; once true, later list loads call notifyDataSetChanged on the
     * existing adapter instead of building a new one.
     */
    protected boolean isListAdapterAlreadyPrepaired = false;

    // 追加対象のカード種類
    private CardBaseView.CardType currentCardType = CardBaseView.CardType.UNKNOWN;

    /**
     * Decides which search URL and parser searchFreeWord uses: marine and mountain types get their
     * own, and every other type uses the general ones.
     */
    public void setCurrentCardType(CardBaseView.CardType cardType) {
        this.currentCardType = cardType;
    }

    @Override
    void doReload() {
        /* 処理なし */
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(bundle);

        context = this;

        setContentView(R.layout.activity_addcard2);
        preferenceDataManager = PreferenceDataManager.getInstance();
    }

    /**
     * Stores the full list in itemList. At the lowest level, the adapter gets a filtered copy in
     * which each item is flagged by isItemAlreadySelected, and items are dropped when cardType is
     * not one of the listed cases. Above the lowest level, the list goes to the adapter as given,
     * with no flags computed.
     */
    protected AddCardListAdapter generateAdapter(ArrayList<CardItem> itemList) {
        this.itemList = itemList;
        adapter = new AddCardListAdapter(context);
        if (isLowestLevel) {
            ArrayList<CardItem> onlyItemList = new ArrayList<CardItem>();

            for (int i = 0; i < itemList.size(); i++) {
                CardItem item = itemList.get(i);
                // The key's form follows the screen's cardType, while the lookup itself uses each
                // item's own card type.
                switch (cardType) {
                case MARINE:
                    item.setAlreadySelected(isItemAlreadySelected(item.getCardType(), item.getAreaName()));
                    onlyItemList.add(item);
                    break;
                case MOUNTAIN:
                    item.setAlreadySelected(isItemAlreadySelected(item.getCardType(), item.getAreaCode()));
                    onlyItemList.add(item);
                    break;
                case WXCHART:
                case TYPHOON:
                case TSUNAMI:
                case QUAKE:
                case LIVECAM:
                case RADAR:
                case SATELLITE:
                case WAVE_WIND:
                    item.setAlreadySelected(isItemAlreadySelected(item.getCardType(), item.getAreaCode()));
                    onlyItemList.add(item);
                    break;
                case FCST:
                case OBS:
                case FCST_10M:
                case FCST_WEEKLY:
                case GOLF:
                    // Example: latitude 35.1 and longitude 139.2 give the key "35.1,139.2", which
                    // isItemAlreadySelected splits back on the comma.
                    item.setAlreadySelected(isItemAlreadySelected(item.getCardType(), item.getLatitude() + "," + item.getLongitude()));
                    onlyItemList.add(item);
                    break;
                default:
                    break;
                }
            }

            adapter.setItemList(onlyItemList);
        } else {
            adapter.setItemList(itemList);
        }

        isListAdapterAlreadyPrepaired = true;

        return adapter;
    }

    /**
     * Wires the header and footer, stores the search and current-position switches, and finds the
     * spinner and list view. A null cardType hides the card-name label.
     */
    protected void prepairViews(String searchHintText, String text02, CardBaseView.CardType cardType, boolean canSearch, boolean addCurrentPosition) {

        isCurrentPositionAvailable = addCurrentPosition;
        isSearchAvailable = canSearch;

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        // フッター作成
        footerView = inflater.inflate(R.layout.addcard_footer, null);
        buttonBack = (ButtonBack)footerView.findViewById(R.id.addlist_footer_button);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // ヘッダ作成
        headerView = inflater.inflate(R.layout.addcard_header_search2, null);
        headerText1 = (TextView)headerView.findViewById(R.id.addcard_header_text01);
        headerText2 = (TextView)headerView.findViewById(R.id.addcard_header_text02);

        headerText1.setText(searchHintText);
        headerText2.setText(text02);

        cardName = (TextView)headerView.findViewById(R.id.addcard_header_cardname);
        if (cardType == null) {
            cardName.setVisibility(View.GONE);
        } else {
            cardName.setText(CardNameResolver.getActualCardName(cardType));
            cardName.setVisibility(View.VISIBLE);
        }

        searchView = (SearchKeywordView)headerView.findViewById(R.id.addcard_header_search);
        if (canSearch) {
            searchView.setVisibility(View.VISIBLE);
            prepareSearch();
        } else {
            searchView.setVisibility(View.GONE);
        }

        currentPositionButton = (TextView)headerView.findViewById(R.id.addcard_current_position_button);
        currentPositionButton.setText("現在地");
        currentPositionButton.setOnClickListener(this);

        if (addCurrentPosition) {
            currentPositionButton.setVisibility(View.VISIBLE);
            // This enabled state is set once here; nothing in this class rechecks it after a card
            // is added.
            if (isItemAlreadySelected(cardType, "現在地")) { // 既にカード追加済みの場合はボタンを無効化
                currentPositionButton.setEnabled(false);
                currentPositionButton.setClickable(false);
                currentPositionButton.setTextColor(Color.GRAY);
            } else {
                currentPositionButton.setEnabled(true);
                currentPositionButton.setClickable(true);
            }
        } else {
            currentPositionButton.setVisibility(View.GONE);
        }

        // Looked up on the activity layout rather than the header, so these views come from
        // activity_addcard2.
        progressView = (FrameLayout)findViewById(R.id.addcard_loading);
        progressView.setVisibility(View.GONE);

        listView = (ListView)findViewById(R.id.addcard_listview);
    }

    /**
     * Cancelling keyword input does nothing; finishing it starts searchFreeWord with the entered
     * text.
     */
    private void prepareSearch() {
        searchView.initSearchKeywordView(this);
        searchView.setOnSearchKeywordListener(new SearchKeywordView.OnSearchKeywordListener() {
            @Override
            public void onCancel() {}

            @Override
            public void onFinished(String text) {
                searchFreeWord(text);
            }
        });

    }

    // 問い合わせ中のサーバータスク停止
    private void stopTask() {
        // Clearing the field after cancelling makes a second call do nothing.
        if (getTask != null) {
            getTask.cancel(true);
            getTask = null;
        }
    }

    /**
     * Runs one keyword search at a time by cancelling any earlier task first. onStarted hides the
     * current-position button and shows the spinner. onFinished hides the spinner and then shows a
     * no-hit row, a new adapter holding the parsed results, or the network error dialog.
     */
    private void searchFreeWord(String searchWord) {
        stopTask();

        getTask = new HttpGetTask(context, new HttpTaskBase.OnHttpTaskListener() {
            @Override
            public void onFinished(HttpTaskBase.HttpTaskResult result, String response) {
                isSearching = false;
                progressView.setVisibility(View.GONE);

                if (result == HttpTaskBase.HttpTaskResult.RES_OK && response != null) {
                    // Any response text containing "[]" counts as no hits.
                    if (response.contains("[]")) {
                        noHit();
                    } else {
                        ArrayList<CardItem> parsed;
                        // The parser must match the URL chosen below, since each endpoint returns
                        // different JSON field names.
                        if (currentCardType.isMarine())
                            parsed = parseMarineSearchJson(response);
                        else if (currentCardType.isMountain())
                            parsed = parseMountainSearchJson(response);
                        else
                            parsed = parseSearchJson(response);
                        // A parse failure is reported with the network error dialog, whose button
                        // closes the screen.
                        if (parsed == null) {
                            showNetworkErrorDialog();
                            return;
                        }
                        itemList = parsed;

                        AddCardListAdapter newAdapter = new AddCardListAdapter(context);
                        newAdapter.setItemList(itemList);
                        // Search results get a fresh adapter, so the adapter field still refers to
                        // the list from the last load.
                        listView.setAdapter(newAdapter);

                        isSearchResultOnList = true;
                    }

                } else {
                    showNetworkErrorDialog();
                }
            }

            @Override
            public void onStarted() {
                // Nothing in this class makes the button visible again once a search has started.
                currentPositionButton.setVisibility(View.GONE);
                isSearching = true;
                progressView.setVisibility(View.VISIBLE);
            }
        });

        String searchApiUrl = null;
        if (currentCardType.isMarine())
            searchApiUrl = SEARCH_API_URL_MARINE;
        else if (currentCardType.isMountain())
            searchApiUrl = SEARCH_API_URL_MOUNTAIN;
        else
            searchApiUrl = FREEWORD_API_URL;

        // Example: the keyword "a b" is sent as "a+b" appended to the chosen base URL.
        getTask.execute(searchApiUrl + urlEncode(searchWord));
    }

    /**
     * Encodes as UTF-8 form data, so spaces become + and non-ASCII bytes become %XX escapes.
     * Returns null only if UTF-8 is unsupported.
     */
    protected String urlEncode(String text) {
        String result = null;
        try {
            result = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return result;
    }

    // フリーワード検索結果解析
    private ArrayList<CardItem> parseSearchJson(String jsonString) {
        // A JSONException ends parsing and gives null, including for input that is not an array.
        ArrayList<CardItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                CardItem item = new CardItem();
                item.setAreaName(json.getString("loc"));
                item.setCardType(cardType);
                item.setLatitude(json.getString("lat"));
                item.setLongitude(json.getString("lon"));
                item.setTitle(json.getString("loc"));
                item.setUseGPS(false);
                // Uses the same "lat,lon" key as generateAdapter's forecast and golf cases.
                item.setAlreadySelected(isItemAlreadySelected(cardType, item.getLatitude() + "," + item.getLongitude()));

                list.add(item);
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }

    // 海況カードのフリーワード検索結果解析
    private ArrayList<CardItem> parseMarineSearchJson(String jsonString) {
        // Marine results store area_name as the area code, and point_name as both area name and
        // title. As in parseSearchJson, any JSONException yields null. The selection key is the
        // area name, matching generateAdapter's MARINE case.
        ArrayList<CardItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                CardItem item = new CardItem();

                String areaCode = json.getString("area_name");
                String areaName = json.getString("point_name");
                String latitude = json.getString("lat");
                String longitude = json.getString("lon");

                item.setAreaCode(areaCode);
                item.setAreaName(areaName);
                item.setCardType(cardType);
                item.setLatitude(latitude);
                item.setLongitude(longitude);
                item.setTitle(areaName);
                item.setUseGPS(false);
                item.setAlreadySelected(isItemAlreadySelected(cardType, areaName));

                list.add(item);
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }

    /**
     * Mountain results use point_id as both the area code and the selection key. The title joins
     * point name and area name with a full-width slash, so A and B give "A／B", which
     * showCardAddDialog cuts back to "A" before saving. Any JSONException yields null.
     */
    private ArrayList<CardItem> parseMountainSearchJson(String jsonString) {
        ArrayList<CardItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                CardItem item = new CardItem();

                String areaCode = json.getString("point_id");
                String areaName = json.getString("point_name");
                String title = json.getString("area_name");

                item.setAreaCode(areaCode);
                item.setAreaName(areaName);
                item.setCardType(cardType);
                item.setTitle(areaName + "／" + title);
                item.setUseGPS(false);
                item.setAlreadySelected(isItemAlreadySelected(cardType, areaCode));

                list.add(item);
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }

    // キーワード検索で該当無し
    private void noHit() {
        // Replaces the list with one placeholder row marked already selected, the same flag used
        // for cards that exist. The local adapter shadows the field, so the field keeps the last
        // loaded adapter.
        AddCardListAdapter adapter = new AddCardListAdapter(context);
        itemList = new ArrayList<CardItem>();
        CardItem item = new CardItem();
        item.setTitle("キーワード検索結果：なし");
        item.setAlreadySelected(true);
        itemList.add(item);
        adapter.setItemList(itemList);
        listView.setAdapter(adapter);

        isSearchResultOnList = true;
    }

    @Override
    protected void finishActivity() {
        finishAnim();
    }

    // 全てのActivityの終了
    protected void finishAll() {
        // Returns finish_all = true to the calling screen. Its onActivityResult finishes it in
        // turn unless it is the root, so one save closes the whole add-card chain.
        Intent intent = new Intent();
        intent.putExtra("finish_all", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQ_CODE_ADDCARD results with RESULT_OK are acted on, and an invalid extra bundle
        // stops the chain at this screen.
        switch (requestCode) {
        case REQ_CODE_ADDCARD:
            if (resultCode == RESULT_OK) {
                if (!isRoot) {
                    IntentExtra extra = new IntentExtra(data);
                    if (!extra.isValid()) {
                        return;
                    }

                    boolean isFinishAll = extra.getBoolean("finish_all", false);
                    if (isFinishAll) {
                        finishAll();
                    }
                }
            }
        default:
            break;
        }
    }

    /**
     * Reports whether a saved card of cardType already matches item, and item's form depends on
     * the type: "lat,lon" or 現在地 for the forecast, observation and golf types, an area code for
     * mountain and image types, and an area name for marine. A null type counts as selected. An
     * empty preference list, or no saved card of that type, counts as not selected.
     */
    protected boolean isItemAlreadySelected(CardBaseView.CardType cardType, String item) {
        if (cardType == null) {
            return true;
        }

        ArrayList<CardItem> preferenceList = preferenceDataManager.getPreferenceList(this);

        ArrayList<CardItem> targetList = new ArrayList<CardItem>();
        if (preferenceList.size() > 0) {
            for (int i = 0; i < preferenceList.size(); i++) {
                if (preferenceList.get(i).getCardType().equals(cardType)) {
                    targetList.add(preferenceList.get(i));
                }
            }

            if (targetList.size() == 0) {
                return false;
            }

            String areaName;
            switch (cardType) {
            case FCST:
            case OBS:
            case FCST_10M:
            case FCST_WEEKLY:
            case GOLF:
                if (item.equals("現在地")) {
                    for (int i = 0; i < targetList.size(); i++) {
                        if (targetList.get(i).getAreaName().equals("現在地")) {
                            return true;
                        }
                    }
                } else {
                    // "35.1,139.2" splits into "35.1" and "139.2". The parts are compared as
                    // strings, so "35.10" would not match "35.1".
                    String[] latLon = item.split(",");
                    for (int i = 0; i < targetList.size(); i++) {
                        if (targetList.get(i).getLatitude().equals(latLon[0]) && targetList.get(i).getLongitude().equals(latLon[1])) {
                            return true;
                        }
                    }
                }
                break;
            case MOUNTAIN:
            case LIVECAM:
            case RADAR:
            case SATELLITE:
            case WAVE_WIND:
                for (int i = 0; i < targetList.size(); i++) {
                    String areaCode = targetList.get(i).getAreaCode();
                    if (areaCode != null && areaCode.equals(item)) {
                        return true;
                    }
                }
                break;
            case WXCHART:
            case TYPHOON:
            case TSUNAMI:
            case QUAKE:
                // These types match as soon as any card of the type is saved, whatever item is.
                return true;
            case MARINE:
                for (int i = 0; i < targetList.size(); i++) {
                    areaName = targetList.get(i).getAreaName();
                    if (areaName != null && areaName.equals(item)) {
                        return true;
                    }
                }
                break;
            default:
                break;
            }

            // 列挙の並び順の番号で、地点名でも照合するカード種類を判定
            int ordinal = cardType.ordinal();
            // Only types whose enum position is one of the listed values reach the area-name loop,
            // and every other type returns false here. Reordering the enum constants changes which
            // types get this fallback.
            switch (ordinal) {
            case 1:
            case 11:
            case 10:
            case 9:
            case 4:
            case 5:
            case 13:
            case 14:
                break;
            default:
                return false;
            }

            // Fallback match that compares item with each saved card's area name.
            for (int i = 0; i < targetList.size(); i++) {
                if (targetList.get(i).getAreaName().equals(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * In this class, only currentPositionButton registers this listener. It builds a GPS-based
     * card named 現在地 of the screen's cardType and asks for confirmation.
     */
    @Override
    public void onClick(View v) {
        // 現在地のカード追加
        final CardItem cardItem = new CardItem();
        cardItem.setCardType(cardType);
        cardItem.setUseGPS(true);
        cardItem.setAreaName("現在地");
        cardItem.setTitle(CardNameResolver.getActualCardNameWithLocation(cardType, "現在地"));

        showCardAddDialog(cardItem);
    }

    /**
     * Shows a yes/no dialog; "no" leaves everything unchanged.
     */
    protected void showCardAddDialog(final CardItem cardItem) {
        CustomDialog dialog = new CustomDialog(this);

        dialog.setTitle("カードの追加");
        dialog.setMessage(CardNameResolver.getActualCardNameWithLocation(cardItem.getCardType(), cardItem.getAreaName()) + "を追加しますか？");

        dialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 山岳カードの場合、カード保存時のタイトルに地点名（山名）のみ設定したい
                // それ以外の種類のカードはタイトル上書きなしにしている
                if (cardItem.getCardType().isMountain()) {
                    String title = cardItem.getTitle();
                    if (title != null && !title.equals("") && title.indexOf("／") != -1)
                        cardItem.setTitle(title.split("／")[0]);
                }

                // Saves first so the following checks can see the new card. Each item's flag is
                // then recomputed using its title as the lookup value, and the screen closes
                // through finishAll.
                preferenceDataManager.addCard(context, cardItem);
                for (int i = 0; i < itemList.size(); i++) {
                    boolean alreadySelected = isItemAlreadySelected(itemList.get(i).getCardType(), itemList.get(i).getTitle());
                    itemList.get(i).setAlreadySelected(alreadySelected);
                }
                finishAll();
            }
        });

        dialog.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 何もしない
            }
        });

        dialog.show();
    }

    // 通信エラーダイアログ
    protected void showNetworkErrorDialog() {
        // The only button closes this screen with finish rather than finishAnim.
        CustomDialog dialog = new CustomDialog(this);

        dialog.setTitle("通信エラー");
        dialog.setMessage("通信状況の良い場所でもう一度お試しください");
        dialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
    }

    // リクエストごとに該当するAPIを呼ぶ
    protected void getItemListFormAPI(String url) {
        // Shows the spinner before the task starts. On success, the parsed list goes into a new
        // adapter the first time and through notifyDataSetChanged on the existing adapter
        // afterwards, and then the spinner is hidden. On failure, only the error dialog is shown.
        progressView.setVisibility(View.VISIBLE);
        getTask = new HttpGetTask(this, new HttpTaskBase.OnHttpTaskListener() {
            @Override
            public void onFinished(HttpTaskBase.HttpTaskResult result, String response) {
                if (result != HttpTaskBase.HttpTaskResult.RES_OK || response == null) {
                    showNetworkErrorDialog();
                } else {
                    AddCardDetailJsonParser parser = new AddCardDetailJsonParser();
                    itemList = parser.parse(cardType, response);

                    if (!isListAdapterAlreadyPrepaired) {
                        listView.setAdapter(generateAdapter(itemList));
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    isLoadingData = false;
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStarted() {
                isLoadingData = true;
            }
        });

        getTask.execute(url);
    }

    /**
     * Passes the card type and area ID as extras and uses REQ_CODE_ADDCARD, so the result comes
     * back to onActivityResult for finish_all handling.
     */
    protected void startActivityForResult(CardBaseView.CardType cardType, String areaID, Context context, Class<?> cls) {
        antiDoubleTapIntent = new Intent(context, cls);
        antiDoubleTapIntent.putExtra("CardType", cardType);
        antiDoubleTapIntent.putExtra("AreaID", areaID);
        startActivityForResult(antiDoubleTapIntent, AddCardBase.REQ_CODE_ADDCARD);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, whether focus is gained or lost, but only on the root
        // screen.
        if (isRoot) {
            preferenceDataManager.uploadPreferenceData(context, false, false);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed here. A running load or search is cancelled and the spinner hidden, and
        // the screen closes with finishAnim either way. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoadingData || isSearching) {
                isLoadingData = false;
                isSearching = false;

                getTask.cancel(true);
                progressView.setVisibility(View.GONE);

                finishAnim();
            } else {
                finishAnim();
            }

            return true;
        }

        return false;
    }

}
