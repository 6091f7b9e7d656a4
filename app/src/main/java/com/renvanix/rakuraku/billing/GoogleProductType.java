/*
 * Google product categories, each holding the store's type string.
 */
package com.renvanix.rakuraku.billing;

/**
 * GoogleInappBilling商品種別
 **/
public enum GoogleProductType {
	/** 定期購読商品 **/
	SUBS("subs"),
	/** アプリ内商品 **/
	INAPP("inapp"),
	;

	/**
	 * 対象SKU種別リスト取得
	 **/
	public static GoogleProductType[] getTargetSku() {
		// 検索対象SKU種別
		return new GoogleProductType[] { SUBS, INAPP };
	}

	/**
	 * toString returns this lowercase value ("subs" or "inapp") rather than the constant name.
	 */
	private final String skuType;

	private GoogleProductType(String skuType) {
		this.skuType = skuType;
	}

	@Override
	public String toString() {
		return this.skuType;
	}

}
