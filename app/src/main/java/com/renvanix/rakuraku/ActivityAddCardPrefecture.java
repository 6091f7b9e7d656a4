/*
 * Shows the first level of the add-card picker for the card type and area ID passed in the intent,
 * building its list locally from string-array resources or from the PrefInfoLoader area hierarchy.
 * For RADAR and WAVE_WIND a tap opens the add dialog at once. Every other type passes the chosen
 * area code on to ActivityAddCardDetail, which fetches the next level.
 */
package com.renvanix.rakuraku;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.renvanix.rakuraku.common.PrefInfo;
import com.renvanix.rakuraku.common.PrefInfoLoader;
import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.PrefectureArrayResInfo;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAddCardPrefecture extends AddCardBase {

    private String areaID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cardType = (CardBaseView.CardType) extras.getSerializable("CardType");
            areaID = extras.getString("AreaID");
        }
        // Only RADAR and WAVE_WIND mark this screen as lowest level, the same two types that
        // onItemClick finishes on directly.
        if (cardType.equals(CardBaseView.CardType.RADAR) || cardType.equals(CardBaseView.CardType.WAVE_WIND)) {
            isLowestLevel = true;
        }
        setContentView(com.renvanix.rakuraku.R.layout.activity_addcard2);
        preferenceDataManager = PreferenceDataManager.getInstance();

        // 初期化
        prepairViews("\u30ab\u30fc\u30c9\u306e\u8ffd\u52a0",
                "\u30ab\u30fc\u30c9\u3092\u9078\u629e\u3057\u3066\u4e0b\u3055\u3044", cardType, false, false);

        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);

        // itemList keeps the built list so that onItemClick can map a row back to its CardItem.
        itemList = getItemList();
        listView.setAdapter(generateAdapter(itemList));

        // リスナーの登録
        listView.setOnItemClickListener(this);
        currentPositionButton.setOnClickListener(this);
    }

    /**
     * Resource arrays serve the forecast, observation, golf and live-camera types, a separate
     * builder serves MOUNTAIN, and the loader hierarchy serves RADAR and WAVE_WIND. MARINE and any
     * other type return null.
     */
    public ArrayList<CardItem> getItemList() {
        ArrayList<CardItem> itemList = null;
        switch (cardType) {
            case FCST:
            case OBS:
            case FCST_10M:
            case FCST_WEEKLY:
            case GOLF:
            case LIVECAM:
                itemList = createPrefList();
                break;
            case MOUNTAIN:
                itemList = createPrefListForMountain();
                break;
            case RADAR:
            case WAVE_WIND:
                itemList = createPrefList(cardType);
                break;
            case MARINE:
            default:
                break;
        }
        return itemList;
    }

    /**
     * The root PrefInfo for areaID is fetched, and each of its subsidiary keys is looked up again
     * in the same map for its title, so areaID and every listed subsidiary must be keys there.
     * RADAR reads the radar map and any other type the wave-wind map.
     */
    private ArrayList<CardItem> createPrefList(CardBaseView.CardType type) {
        ArrayList<CardItem> prefList = null;

        PrefInfoLoader prefInfoLoader = new PrefInfoLoader(this);

        HashMap<String, PrefInfo> prefHashMap = null;
        if (type == CardBaseView.CardType.RADAR) {
            prefHashMap = prefInfoLoader.getPrefHashRadar();
        } else {
            prefHashMap = prefInfoLoader.getPrefHashWaveWind();
        }

        PrefInfo prefInfoRoot = prefHashMap.get(areaID);
        ArrayList<String> prefKeyList = prefInfoRoot.getSubsidiaries();
        final int prefListSize = prefKeyList.size();
        prefList = new ArrayList<CardItem>();
        for (int i = 0; i < prefListSize; i++) {
            CardItem cardItem = new CardItem();
            // The subsidiary key becomes the area code, and its title fills both the area name and
            // the card title.
            cardItem.setAreaCode(prefKeyList.get(i));
            cardItem.setAreaName(prefHashMap.get(prefKeyList.get(i)).getTitle());
            cardItem.setTitle(prefHashMap.get(prefKeyList.get(i)).getTitle());
            cardItem.setCardType(type);
            prefList.add(cardItem);
            prefHashMap.get(prefKeyList.get(i)).getTitle();
        }

        return prefList;
    }

    /**
     * Element i of the ID array becomes the area code, and element i of the name array becomes the
     * title and area name, so the name array must be at least as long as the ID array.
     */
    private ArrayList<CardItem> createPrefList() {

        PrefectureArrayResInfo prefResInfo = new PrefectureArrayResInfo();
        int prefIdResID = prefResInfo.getResIdPrefId(cardType, areaID);
        int prefNameResID = prefResInfo.getResIdPrefName(cardType, areaID);

        String[] prefIdArray = getStringArray(prefIdResID);
        String[] prefNameArray = getStringArray(prefNameResID);

        ArrayList<CardItem> prefList = new ArrayList<CardItem>();
        for (int i = 0; i < prefIdArray.length; i++) {
            CardItem cardItem = new CardItem();
            cardItem.setTitle(prefNameArray[i]);
            cardItem.setAreaName(prefNameArray[i]);
            cardItem.setAreaCode(prefIdArray[i]);
            cardItem.setCardType(cardType);

            prefList.add(cardItem);
        }

        return prefList;
    }

    /**
     * Builds its list the same way as createPrefList(), from the same pair of resource lookups
     * keyed by card type and areaID.
     */
    private ArrayList<CardItem> createPrefListForMountain() {

        PrefectureArrayResInfo prefResInfo = new PrefectureArrayResInfo();
        int prefIdResID = prefResInfo.getResIdPrefId(cardType, areaID);
        int prefNameResID = prefResInfo.getResIdPrefName(cardType, areaID);

        String[] pipReadOnlyId = getStringArray(prefIdResID);
        String[] pipReadOnlyName = getStringArray(prefNameResID);
        ArrayList<CardItem> prefList = new ArrayList<CardItem>();
        for (int i = 0; i < pipReadOnlyId.length; i++) {
            CardItem cardItem = new CardItem();
            cardItem.setTitle(pipReadOnlyName[i]);
            cardItem.setAreaName(pipReadOnlyName[i]);
            cardItem.setAreaCode(pipReadOnlyId[i]);
            cardItem.setCardType(cardType);

            prefList.add(cardItem);
        }

        return prefList;
    }

    /**
     * Resources.getStringArray throws Resources.NotFoundException when the ID names no array
     * resource.
     */
    private String[] getStringArray(int resId) {
        Resources res = getResources();
        return res.getStringArray(resId);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
        // Every type other than RADAR and WAVE_WIND hands the card type and the chosen area code
        // to startActivityForResult, with ActivityAddCardDetail as the next screen.
        switch (cardType) {
            case RADAR:
            case WAVE_WIND:
                // Subtracting one skips the header row at position 0.
                CardItem cardItem = this.itemList.get(position - 1);
                this.showCardAddDialog(cardItem);
                break;
            case MOUNTAIN:
            case LIVECAM:
            case FCST:
            case OBS:
            case FCST_10M:
            case FCST_WEEKLY:
            case MARINE:
            case GOLF:
            default:
                startActivityForResult(cardType, itemList.get(position - 1).getAreaCode(), this,
                        ActivityAddCardDetail.class);
                break;
        }
    }
}
