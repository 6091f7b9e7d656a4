/*
 * Maps server status codes to an outcome flag; any code other than "OK", null included, yields NG.
 */
package com.renvanix.rakuraku.auth;

public enum ApiStatus {

	OK("OK", true),
	NG("NG", false),
	;

	public static ApiStatus of(String code) {
		for (ApiStatus s : values()) {
			if (s.code.equals(code)) {
				return s;
			}
		}
		return NG;
	}

	public final String code;
	public final boolean successed;

	private ApiStatus(String code, boolean successed) {
		this.code = code;
		this.successed = successed;
	}
}
