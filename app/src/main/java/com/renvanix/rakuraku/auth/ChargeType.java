/*
 * Maps payment-type code strings to constants, with FREE as the fallback.
 */
package com.renvanix.rakuraku.auth;

/**
 * 決済種別
 **/
public enum ChargeType {
	/**
	 * トライアル
	 **/
	TRIAL("trial"),

	/**
	 * クレジットカード（月額プア）
	 **/
	CREDIT("credit"),

	/**
	 * iOS：アプリ内課金チケット
	 **/
	APPLE_TICKET("apple-ticket"),
	/**
	 * iOS：アプリ内課金月額
	 **/
	APPLE_MONTHLY("apple-monthly"),
	/**
	 * Android：アプリ内課金チケット
	 **/
	GOOGLE_TICKET("google-ticker"),
	/**
	 * Android：アプリ内課金月額
	 **/
	GOOGLE_MONTHLY("google-monthly"),
	/**
	 * スマパス
	 **/
	SMARTPASS("smartpass"),
	/**
	 * 無料
	 **/
	FREE(null),
	;

	/**
	 * FREE is skipped because its code is null and calling equals on it would throw, so unknown or
	 * null codes resolve to FREE.
	 */
	public static ChargeType of(String code) {
		for (ChargeType s : values()) {
			if (s != FREE && s.code.equals(code)) {
				return s;
			}
		}
		return FREE;
	}

	public final String code;

	private ChargeType(String code) {
		this.code = code;
	}

}
