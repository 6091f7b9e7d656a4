/*
 * Adapter that turns a list of card data into card views, reusing recycled views and initialising
 * each newly inflated view with the display width and a running creation index. getPosition finds
 * where a given card type sits in the list.
 */
package com.renvanix.rakuraku.carddeck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.CardView;

import java.util.List;

/**
* カードデッキ用アダプタ
 */
public class CardDeckListAdapter extends ArrayAdapter<CommonCardData> {

	private LayoutInflater inflater;
	private int resId;
	/**
	 * Counts inflations over the adapter's lifetime: new views get 0, 1, 2 and so on, while
	 * recycled views keep their number.
	 */
	int inflateCnt = 0;
	private int dispWidth;


	public CardDeckListAdapter(Context context, int resourceId, List<CommonCardData> cardList, int dispWidth) {
		super(context, resourceId, cardList);

		this.resId = resourceId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dispWidth = dispWidth;
	}


	/**
	 * 画面再構築
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast assumes the root of the resId layout is a CardView.
		CardView cardView = (CardView)convertView;
		if (cardView == null) {
			cardView = (CardView)inflater.inflate(resId, null);
			cardView.init(dispWidth, inflateCnt++);
		}

		// 項目データ読み込み
		CommonCardData cardData = getItem(position);
		// A null item returns the view without updating its visibility or contents.
		if (cardData == null) {
			return cardView;
		}

		// 表示切替
		cardView.setVisibility(cardData.getCardType());

		// セット
		cardView.setParams(cardData);

		return cardView;
	}

	/**
	 * Results are one-based: index 0 gives 1, UNKNOWN always gives 1, and no match gives -1. RADAR
	 * matches only an entry whose isAutoLoc is true.
	 */
	public int getPosition(CardBaseView.CardType type) {

		if (type == CardBaseView.CardType.UNKNOWN) {
			// 最初のカード指定
			return 1;
		}

		for (int i = 0; i < getCount(); i++) {
			CommonCardData cardData = getItem(i);
			if (type == CardBaseView.CardType.RADAR) {
				// レーダーは現在地のカードが選択されている場合だけOK
				if (cardData.getCardType() == type && cardData.isAutoLoc()) {
					return i+1;
				}
			} else {
				if (cardData.getCardType() == type) {
					return i+1;
				}
			}
		}
		return -1;
	}
}
