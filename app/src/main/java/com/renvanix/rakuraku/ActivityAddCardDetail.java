/*
 * Reads the card type and area ID from the launching intent, builds the shared add-card screen and
 * asks for its item list from a web API chosen by card type, with the area ID as a query
 * parameter. A tap maps the row back into itemList and opens the add-card dialog for that item.
 */
package com.renvanix.rakuraku;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.view.CardBaseView;

public class ActivityAddCardDetail extends AddCardBase {

    private String areaID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cardType = (CardBaseView.CardType) extras.getSerializable("CardType");
            areaID = extras.getString("AreaID");
        }

        isLowestLevel = true;
        setContentView(com.renvanix.rakuraku.R.layout.activity_addcard2);
        preferenceDataManager = PreferenceDataManager.getInstance();

        // 初期化
        prepairViews("\u30ab\u30fc\u30c9\u306e\u8ffd\u52a0",
                "\u30ab\u30fc\u30c9\u3092\u9078\u629e\u3057\u3066\u4e0b\u3055\u3044", cardType, false, false);

        // Header and footer are added as non-selectable rows, and the header takes list position
        // 0, which is why onItemClick subtracts one.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);

        setCurrentCardType(cardType);

        // GOLF sends the area ID as pref, MARINE and MOUNTAIN as area, and LIVECAM lower-cases it
        // first. Every other type uses the prefecture-city endpoint.
        switch (cardType) {
            case GOLF:
                getItemListFormAPI("http://forecast.example/rkrk/api_golf_list.cgi?pref=" + areaID);
                break;
            case MARINE:
                getItemListFormAPI("http://forecast.example/rkrk/api_marine_list.cgi?area=" + areaID);
                break;
            case MOUNTAIN:
                getItemListFormAPI("http://forecast.example/rkrk/api_mountain_list.cgi?area=" + areaID);
                break;
            case LIVECAM:
                getItemListFormAPI("http://forecast.example/ip/livecam_list_json.cgi?area=" + areaID.toLowerCase());
                break;
            case FCST:
            case OBS:
            case FCST_10M:
            case FCST_WEEKLY:
            default:
                getItemListFormAPI("http://forecast.example/smart/api_pref_city.cgi?pref=" + areaID);
                break;
        }

        // リスナーの登録
        listView.setOnItemClickListener(this);
        currentPositionButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
        // Positions count the header row, so the first data row is position 1 and itemList index
        // 0.
        CardItem cardItem = this.itemList.get(position - 1);
        this.showCardAddDialog(cardItem);
    }

}
