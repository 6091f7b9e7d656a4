/*
 * Callbacks for the start and end of a JSON load and of an image load; the finished callbacks
 * carry the card type and whether the load succeeded.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.view.CardBaseView;

/**
 * データ取得・解析状態を通知するlisteners.<br>
 */
public interface OnDataLoaderListener {

	public void onLoadJsonStarted ();

	public void onLoadJsonFinished (CardBaseView.CardType cardType, boolean result);

	public void onLoadImageFinished (CardBaseView.CardType cardType, boolean result);

	public void onLoadImageStarted ();
}
