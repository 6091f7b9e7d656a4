/*
 * Catalogue of purchasable items, each with a numeric id, product type, store SKU and display
 * text; the static helpers filter the catalogue by product type or look up one item by id or SKU.
 */
package com.renvanix.rakuraku.billing;

import com.renvanix.rakuraku.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * GoogleInappBillingアイテム
 **/
public enum GoogleBillingItem {
	/** 月額 **/
	MONTHLY(      1, GoogleProductType.SUBS,  "subs_monthly", "月額"),
	/** 90日間 **/
	TICKET_90(    2, GoogleProductType.INAPP, "ticket_90day", "90日間"),
	/** 365日間 **/
	TICKET_365(   3, GoogleProductType.INAPP, "ticket_365day", "365日間"),

	;

	/**
	 * Keeps declaration order, so SUBS yields [MONTHLY] and INAPP yields [TICKET_90, TICKET_365];
	 * a fresh list is built on each call.
	 */
	public static List<GoogleBillingItem> getItemList(GoogleProductType type) {

		List<GoogleBillingItem> list = new ArrayList<>();

		for(GoogleBillingItem item : values()) {
			if (item.skuType == type) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Same filter as getItemList but returns the SKU strings, e.g. INAPP gives ["ticket_90day",
	 * "ticket_365day"].
	 */
	public static List<String> getSkuList(GoogleProductType type) {

		List<String> list = new ArrayList<>();

		for(GoogleBillingItem item : values()) {
			if (item.skuType == type) {
				list.add(item.sku);
			}
		}
		return list;
	}


	/**
	 * 指定されたIDからEnumを返す
	 * @param rawID ID
	 */
	public static GoogleBillingItem of(int rawID) {
		// An unknown id such as 4 returns null, so callers must check.
		for (GoogleBillingItem e : values()) {
			if (e.id == rawID) {
				return e;
			}
		}
		return null;
	}

	/**
	 * 指定されたSKUからEnumを返す
	 * @param sku sku
	 */
	public static GoogleBillingItem of(String sku) {
		// Returns null when no SKU matches.
		for (GoogleBillingItem e : values()) {
			if (Strings.equals(e.sku, sku)) {
				return e;
			}
		}
		return null;
	}

	/** ID **/
	public final int id;
	/** SKUタイプ **/
	public final GoogleProductType skuType;
	/** アイテムSKU **/
	public final String sku;
	/** 表示用テキスト **/
	public final String text;


	private GoogleBillingItem(int id, GoogleProductType skuType, String sku, String text) {
		this.id = id;
		this.skuType = skuType;
		this.sku = sku;
		this.text = text;
	}

}
