/*
 * Shows the second add-card list for the CardType passed in the "CardType" extra. onCreate sets
 * the header flags for the type through prepairViews and fills the list through getItemList. The
 * rows come from nationwide, marine or mountain area arrays, or from PrefInfoLoader data for
 * radar, satellite and wave/wind, with only entries under the JAPAN parent kept; the remaining
 * types get an empty list. A tap on a satellite row or on a search result goes straight to the add
 * dialog. Any other tap opens a prefecture or detail screen chosen from the type and the row's
 * area code.
 */
package com.renvanix.rakuraku;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.renvanix.rakuraku.common.PrefInfo;
import com.renvanix.rakuraku.common.PrefInfoLoader;
import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;

public class ActivityAddCardArea extends AddCardBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	// タイトルを非表示にします。
		super.onCreate(savedInstanceState);
		this.context=this;

    	Bundle bundle = this.getIntent().getExtras();	// 引数を受け取る
        if(bundle != null){
            // The type chosen on the previous screen arrives as a Serializable extra; it drives
            // the header setup, the row source and the tap routing below.
            cardType = (CardBaseView.CardType) bundle.getSerializable("CardType");
        }

        setContentView(R.layout.activity_addcard2);
		this.preferenceDataManager = PreferenceDataManager.getInstance();

		// Only the last two prepairViews flags differ between groups: forecast-like types and
		// marine pass true,true, radar, satellite and wave/wind pass false,true, mountain passes
		// true,false, and the rest pass false,false.
		switch (cardType) {
		case FCST:
		case OBS:
		case FCST_10M:
		case FCST_WEEKLY:
		case MARINE:
			prepairViews("カードの追加", "カードを選択して下さい", cardType, true, true);
			break;
		case RADAR:
		case SATELLITE:
			prepairViews("カードの追加", "カードを選択して下さい", cardType, false, true);
			if (cardType.equals(CardBaseView.CardType.SATELLITE)) {
				// Only satellite is marked as ending at this level; radar goes on to the
				// prefecture screen.
				isLowestLevel = true;	// 雲画像に関しては地域選択の画面で終わり
			}
			break;
		case WAVE_WIND:
			prepairViews("カードの追加", "カードを選択して下さい", cardType, false, true);
			break;
		case MOUNTAIN:
			prepairViews("カードの追加", "カードを選択して下さい", cardType, true, false);
			break;
		case TYPHOON:
		case QUAKE:
		case TSUNAMI:
		case LIVECAM:
		case GOLF:
		default:
			prepairViews("カードの追加", "カードを選択して下さい", cardType, false, false);
			break;
		}

		setCurrentCardType(cardType);

		// The header takes position 0, which is why onItemClick reads itemList at position - 1.
		listView.addHeaderView(headerView, null, false);	// ヘッダー追加
		listView.addFooterView(footerView, null, false);	// フッター追加

		itemList = getItemList();
		listView.setAdapter(generateAdapter(itemList));
		listView.setOnItemClickListener(this);

		currentPositionButton.setOnClickListener(this);
	}

	public ArrayList<CardItem> getItemList() {
		ArrayList<CardItem> myList = new ArrayList<CardItem>();

		switch (cardType) {
		// それぞれのArrayID及びArrayNameのリソースを準備
		// cardTypeに応じてitemのデータを設定する
		case FCST:
		case OBS:
		case FCST_10M:
		case FCST_WEEKLY:
		case MARINE:
		case MOUNTAIN:
		case GOLF:
		case LIVECAM:
			// The nationwide arrays are the default for this group; only marine and mountain
			// switch to their own arrays.
			int resourceID = R.array.areaid_zenkoku;
			int resourceName = R.array.areaname_zenkoku;
			if (cardType.isMarine()) {
				resourceID = R.array.areaid_zenkoku_marine;
				resourceName = R.array.areaname_zenkoku_marine;
			} else if (cardType.isMountain()) {
				resourceID = R.array.mountain_areaid_zenkoku;
				resourceName = R.array.mountain_areaname_zenkoku;
			}
			String[] areaIdArray = getResources().getStringArray(resourceID);
			String[] areaNameArray = getResources().getStringArray(resourceName);
			// The id and name arrays are read in parallel by index, so the name array needs at
			// least as many entries as the id array.
			for (int i = 0; i < areaIdArray.length; i++) {
				CardItem item = new CardItem();
				item.setTitle(areaNameArray[i]);
				item.setAreaName(areaNameArray[i]);
				item.setAreaCode(areaIdArray[i]);
				item.setCardType(cardType);
				myList.add(item);
			}
			break;
		case RADAR:
		case SATELLITE:
			// PrefInfoのAreaNameからCardItemに必要な情報部分を抜き出して必要なリストを作成
			myList = createRadSatList();
			break;
		case WAVE_WIND:
			myList = createWaveWindList();
			break;
		// These types get no rows here.
		case TYPHOON:
		case QUAKE:
		case TSUNAMI:
		default:
			break;
		}

		return myList;
	}

	private ArrayList<CardItem> createRadSatList() {
		// PrefInfoLoaderを準備
		PrefInfoLoader prefLoader = new PrefInfoLoader(this);
		ArrayList<PrefInfo> prefArray = new ArrayList<PrefInfo>();

		// cardTypeに応じてPrefInfoのArrayを生成
		if (cardType.equals(CardBaseView.CardType.RADAR)) {
			prefArray = prefLoader.getPrefArrayRadar();

            for (int i = 0; i < prefArray.size(); i++) {
            	// The radar list drops the entry whose id is "KANTO2".
            	if (prefArray.get(i).getId().equals("KANTO2")) {
            		prefArray.remove(i);
            	}
            }
		} else {
			prefArray = prefLoader.getPrefArraySatellite();
		}

		ArrayList<CardItem> list = new ArrayList<CardItem>();
		for (int i = 0; i < prefArray.size(); i++) {
			// Only entries whose parent is "JAPAN" become rows; all other entries are skipped.
			if (prefArray.get(i).getParent().equals("JAPAN")) {
				CardItem item = new CardItem();
				item.setAreaCode(prefArray.get(i).getId());
				item.setAreaName(prefArray.get(i).getTitle());
				item.setTitle(prefArray.get(i).getTitle());
				item.setCardType(cardType);
				list.add(item);
			}
		}

		return list;
	}

	private ArrayList<CardItem> createWaveWindList() {
		// PrefInfoLoaderを準備
		PrefInfoLoader prefLoader = new PrefInfoLoader(this);
		ArrayList<PrefInfo> prefArray = new ArrayList<PrefInfo>();

		// cardTypeに応じてPrefInfoのArrayを生成
		prefArray = prefLoader.getPrefArrayWaveWind();

		ArrayList<CardItem> list = new ArrayList<CardItem>();
		for (int i = 0; i < prefArray.size(); i++) {
			if (prefArray.get(i).getParent().equals("JAPAN")) {
				CardItem item = new CardItem();
				item.setAreaCode(prefArray.get(i).getId());
				item.setAreaName(prefArray.get(i).getTitle());
				item.setTitle(prefArray.get(i).getTitle());
				item.setCardType(cardType);
				list.add(item);
			}
		}
		return list;
	}

	// アイテムがクリックされた時に呼び出されます。
	// リスト要素のうち、選択されている要素はparent.getItemAtPosition(position)で取得できます。
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Satellite rows go straight to the add dialog with the item as built, since this is the
		// last level for that type.
		if (cardType.equals(CardBaseView.CardType.SATELLITE)) {	// 雲画像は都道府県レベルまでで終了
			showCardAddDialog(itemList.get(position - 1));
		} else if (isSearchResultOnList){
			// 検索結果の場合
			CardItem card = itemList.get(position - 1);
			// A search result has its type set to this screen's type before it is added.
			card.setCardType(cardType);
			showCardAddDialog(card);
		} else {
			String areaCode = itemList.get(position - 1).getAreaCode();
			// A row with an empty area code ignores the tap.
			if (isEmpty(areaCode)) {
				return;
			}

			boolean isOkinawa = areaCode.equals("OKINAWA");
			// Radar and wave/wind go to the prefecture screen, and marine goes to the detail
			// screen; for other types, "OKINAWA" goes to the detail screen and any other code goes
			// to the prefecture screen. For example, FCST with code OKINAWA opens
			// ActivityAddCardDetail.
			Class cls = ((cardType.isRadar() || cardType.isWaveWind())) ?
					ActivityAddCardPrefecture.class : cardType.isMarine() ?
					ActivityAddCardDetail.class : isOkinawa ?
							ActivityAddCardDetail.class : ActivityAddCardPrefecture.class;
			// Passes the type and area code on to the chosen screen through AddCardBase's
			// four-argument startActivityForResult.
			startActivityForResult(cardType, areaCode, this, cls);
		}
	}

}
