/*
 * Builds a request URL by appending query parameters to a base string, using "?" before the first
 * one and "&" after that. String values are URL-encoded as UTF-8, booleans become "1" or "0", and
 * an empty base URL or key makes a call do nothing, as does an empty value for string parameters.
 */
package com.renvanix.rakuraku.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilUrl {

    private static final String OFF = "0";
    private static final String ON  = "1";

    private String baseUrl = null;

    public UtilUrl() {
        this.setBaseUrl("");
    }

    public UtilUrl(String url) {
        this.setBaseUrl(url);
    }

    public UtilUrl(String urlFormat, Object... data) {
        this.setBaseUrl(String.format(urlFormat, data));
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    public String getUrl() {
        return baseUrl;
    }

    public void addParam(String key, String value) {
        if ((isEmpty(this.baseUrl)) || (isEmpty(key)) || (isEmpty(value))) {
            return;
        }

        String param = urlEncode(value);
        if (param == null) {
            return;
        }

        // Only the value is encoded, not the key. For example, base "/api" with addParam("q", "a
        // b") becomes "/api?q=a+b", and a later addParam("n", true) adds "&n=1".
        this.baseUrl += String.format("%s%s=%s", getSeparator(), key, param);
    }

    public void addParam(String key, double value) {
        // String.valueOf keeps the decimal part, so 35.0 becomes "35.0".
        addParam(key, String.valueOf(value));
    }

    public void addParam(String key, boolean value) {
        if ((isEmpty(this.baseUrl)) || (isEmpty(key))) {
            return;
        }

        this.baseUrl += String.format("%s%s=%s", getSeparator(), key, (value ? ON : OFF));
    }

    public void addTimestamp() {
        if (isEmpty(this.baseUrl)) {
            return;
        }

        // Appends a bare yyyyMMddHHmmss token with no key. SimpleDateFormat uses the device's
        // default time zone here; Locale.JAPAN sets only the locale.
        this.baseUrl += String.format("%s%s", getSeparator(), getTimestamp());
    }

    public String getTimestamp() {
        String ret = null;

        try {
            Date date = new Date();

            SimpleDateFormat dff = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
            ret = dff.format(date);

        } catch (Exception e) {
        }

        return ret;
    }

    private String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    private String getSeparator() {
        if (this.baseUrl == null) {
            return "";
        }

        // Any "?" already in the URL, including one in the base passed to the constructor, makes
        // the next parameter start with "&".
        return ((this.baseUrl.indexOf("?") != -1)? "&" : "?");
    }

    private boolean isEmpty(String str) {
        return ((str == null) || str.equals(""));
    }
}
