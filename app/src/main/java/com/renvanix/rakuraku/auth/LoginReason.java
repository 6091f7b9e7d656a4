/*
 * Login failure reasons keyed by numeric string codes, each carrying a Japanese message that
 * toString returns.
 */
package com.renvanix.rakuraku.auth;

import android.text.TextUtils;

/**
 *  ログイン失敗原因
 **/
public enum LoginReason {
	INVALID_PARAMETER_ERROR("900", "パラメーターが不正"),
	INVALID_PASSWORD_ERROR("901", "パスワードが不正"),
	INVALID_MAILADDRESS_ERROR("930", "メールアドレスが不正"),
	NO_ACCOUNT_ERROR("910", "アカウントなし"),
	FREE_EXPIRED_ERROR("920", "無料有効期限切れ"),
	TRIAL_EXPIRED_ERROR("921", "トライアル有効期限切れ"),
	OTHER_ERROR("999", "その他エラー"),
	;

	/**
	 * A null or empty code gives null, meaning no reason, while a non-empty unknown code such as
	 * "123" falls back to OTHER_ERROR.
	 */
	public static LoginReason of(String code) {
		if (TextUtils.isEmpty(code)) {
			return null;
		}
		for (LoginReason s : values()) {
			if (s.code.equals(code)) {
				return s;
			}
		}
		return OTHER_ERROR;
	}

	public final String code;

	private final String message;

	private LoginReason(String code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return this.message;
	}
}
