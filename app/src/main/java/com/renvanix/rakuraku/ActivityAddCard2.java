/*
 * Shows the first add-card list, built from the card id and card name string arrays, with a header
 * row and a footer row around the data rows. Each tap first checks that fewer than 50 cards are
 * saved; if 50 or more are saved, it shows an error dialog instead. Rows 1–7 and 12–15 open
 * ActivityAddCardArea with a CardType extra and request code 1000. Rows 8–11 build a CardItem of
 * one fixed type and pass it straight to showCardAddDialog. The list widgets, the saved-card
 * manager and the dialog helpers come from AddCardBase.
 */
package com.renvanix.rakuraku;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.CustomDialog;

import java.util.ArrayList;

public class ActivityAddCard2 extends AddCardBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	 // タイトルを非表示にします。
		super.onCreate(savedInstanceState);
		// isAmountOfCardUnder50 passes context to the preference manager, so it is set before any
		// tap can arrive.
		this.context=this;

		setContentView(R.layout.activity_addcard2);
		this.preferenceDataManager = PreferenceDataManager.getInstance();

		prepairViews("カードの追加", "カードを選択して下さい", null, false, false);

		// The header is added as a non-selectable row and takes position 0, so the first data row
		// is position 1 in onItemClick.
		listView.addHeaderView(headerView, null, false); // ヘッダー追加
		listView.addFooterView(footerView, null, false); // フッター追加

		itemList = getItemList();
		listView.setAdapter(generateAdapter(itemList));
		listView.setOnItemClickListener(this);

		currentPositionButton.setOnClickListener(this);

		isRoot = true;

	}

	public ArrayList<CardItem> getItemList() {
		// card_ids and cards are read as parallel arrays by index; cards needs at least as many
		// entries as card_ids.
		String[] card_ids = getResources().getStringArray(R.array.card_id);
        String[] cards = getResources().getStringArray(R.array.cards);

        ArrayList<CardItem> myList = new ArrayList<CardItem>();
        // myListのアイテムの数はcard_idsの数に等しい
        for (int i = 0; i < card_ids.length; i++) {
        	CardItem card = new CardItem();
        	card.setTitle(cards[i]);
        	card.setAreaName(cards[i]);
        	card.setAreaCode(card_ids[i]);

          // Only these four titles get a card type and an already-selected flag; every other row
          // keeps the CardItem defaults.
          if (card.getTitle().equals("天気図")) {
          	card.setCardType(CardBaseView.CardType.WXCHART);
          	// An empty area code is passed because these card kinds are not tied to an area.
          	card.setAlreadySelected( isItemAlreadySelected(CardBaseView.CardType.WXCHART, "") );
          } else if (card.getTitle().equals("地震情報")) {
          	card.setCardType(CardBaseView.CardType.QUAKE);
          	card.setAlreadySelected( isItemAlreadySelected(CardBaseView.CardType.QUAKE, "") );
          } else if (card.getTitle().equals("津波情報")) {
          	card.setCardType(CardBaseView.CardType.TSUNAMI);
          	card.setAlreadySelected( isItemAlreadySelected(CardBaseView.CardType.TSUNAMI, "") );
          } else if (card.getTitle().equals("台風情報")) {
          	card.setCardType(CardBaseView.CardType.TYPHOON);
          	card.setAlreadySelected( isItemAlreadySelected(CardBaseView.CardType.TYPHOON, "") );
          }

          myList.add(card);
        }

        return myList;
	}

	// アイテムがクリックされた時に呼び出されます。
	// リスト要素のうち、選択されている要素はparent.getItemAtPosition(position)で取得できます。
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// The limit is checked on every tap, so a full list blocks both the sub-screen path and
		// the direct-add path.
		if (isAmountOfCardUnder50()) {
			// The case numbers follow the row order of the cards array, counted from 1 because of
			// the header row; if that order changes, these cases must change with it.
			switch (position) {
			case 1: // 天気予報リスト
				// Each sub-screen launch stores its intent in the inherited antiDoubleTapIntent
				// field and uses request code 1000.
				antiDoubleTapIntent = new Intent(this, ActivityAddCardArea.class);
				antiDoubleTapIntent.putExtra("CardType", CardBaseView.CardType.FCST);
				startActivityForResult(antiDoubleTapIntent, 1000); // ダブルタップ防止付き
				break;
			case 2: // 実況・観測リスト
				antiDoubleTapIntent = new Intent(this, ActivityAddCardArea.class);
				antiDoubleTapIntent.putExtra("CardType", CardBaseView.CardType.OBS);
				startActivityForResult(antiDoubleTapIntent, 1000); // ダブルタップ防止付き
				break;
			case 3: // 10分毎の予報リスト
				antiDoubleTapIntent = new Intent(this, ActivityAddCardArea.class);
				antiDoubleTapIntent.putExtra("CardType", CardBaseView.CardType.FCST_10M);
				startActivityForResult(antiDoubleTapIntent, 1000); // ダブルタップ防止付き
				break;
			case 4: // 週間予報リスト
				antiDoubleTapIntent = new Intent(this, ActivityAddCardArea.class);
				antiDoubleTapIntent.putExtra("CardType", CardBaseView.CardType.FCST_WEEKLY);
				startActivityForResult(antiDoubleTapIntent, 1000); // ダブルタップ防止付き
				break;
			case 5: // ライブカメラ画像リスト
				antiDoubleTapIntent = new Intent(this, ActivityAddCardArea.class);
				antiDoubleTapIntent.putExtra("CardType", CardBaseView.CardType.LIVECAM);
				startActivityForResult(antiDoubleTapIntent, 1000); // ダブルタップ防止付き
				break;
			case 6: // レーダーリスト
				antiDoubleTapIntent = new Intent(this, ActivityAddCardArea.class);
				antiDoubleTapIntent.putExtra("CardType", CardBaseView.CardType.RADAR);
				startActivityForResult(antiDoubleTapIntent, 1000); // ダブルタップ防止付き
				break;
			case 7: // 雲画像リスト
				antiDoubleTapIntent = new Intent(this, ActivityAddCardArea.class);
				antiDoubleTapIntent.putExtra("CardType", CardBaseView.CardType.SATELLITE);
				startActivityForResult(antiDoubleTapIntent, 1000); // ダブルタップ防止付き
				break;
			case 8: // 天気図
				// Card kinds with no area skip the sub-screen, and only their type is set before
				// the add dialog.
				CardItem card = new CardItem();
				card.setCardType(CardBaseView.CardType.WXCHART);
				showCardAddDialog(card);
				break;
			case 9: // 台風情報
				CardItem card2 = new CardItem();
				card2.setCardType(CardBaseView.CardType.TYPHOON);
				showCardAddDialog(card2);
			    break;
			case 10: // 地震情報
				CardItem card3 = new CardItem();
				card3.setCardType(CardBaseView.CardType.QUAKE);
				showCardAddDialog(card3);
			    break;
			case 11: // 津波情報
				CardItem card4 = new CardItem();
				card4.setCardType(CardBaseView.CardType.TSUNAMI);
				showCardAddDialog(card4);
				break;
			case 12: // 登山天気
				antiDoubleTapIntent = new Intent(this, ActivityAddCardArea.class);
				antiDoubleTapIntent.putExtra("CardType", CardBaseView.CardType.MOUNTAIN);
				startActivityForResult(antiDoubleTapIntent, 1000); // ダブルタップ防止付き
				break;
			case 13: // ゴルフ
				antiDoubleTapIntent = new Intent(this, ActivityAddCardArea.class);
				antiDoubleTapIntent.putExtra("CardType", CardBaseView.CardType.GOLF);
				startActivityForResult(antiDoubleTapIntent, 1000); // ダブルタップ防止付き
				break;
			case 14: // 海上天気リスト
				antiDoubleTapIntent = new Intent(this, ActivityAddCardArea.class);
				antiDoubleTapIntent.putExtra("CardType", CardBaseView.CardType.MARINE);
				startActivityForResult(antiDoubleTapIntent, 1000); // ダブルタップ防止付き
				break;
			case 15: // 波風情報
				antiDoubleTapIntent = new Intent(this, ActivityAddCardArea.class);
				antiDoubleTapIntent.putExtra("CardType", CardBaseView.CardType.WAVE_WIND);
				startActivityForResult(antiDoubleTapIntent, 1000); // ダブルタップ防止付き
				break;
			// Any position with no case, including the footer's, is ignored.
			default:
				break;
			}
		} else {
			showCardFullErrorDialog();
		}
	}

	private boolean isAmountOfCardUnder50() {
		// For example, 49 saved cards allow a new card, while 50 show the error dialog.
		return preferenceDataManager.getPreferenceList(context).size() < 50;
	}

	public void showCardFullErrorDialog() {
		// ダイアログで警告を出す
    	CustomDialog dialog = new CustomDialog(this);
    	dialog.setTitle("エラー");
    	dialog.setMessage("カードの上限に達しました。既に追加されているカードを削除してから新しいカードを追加して下さい。");
    	// The button's listener body is empty, so the tap does nothing else in this class.
    	dialog.setPositiveButton(
    		"はい",
    		new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
		    	}
		    }
    	);
    	dialog.show();
	}

	@Override
	protected void finishActivity() {
		finishAnim();
	}

}
