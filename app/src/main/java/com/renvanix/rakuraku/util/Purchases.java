/*
 * Reads the raw purchaseState integer straight from a Purchase's original JSON, falling back to a
 * caller-supplied default.
 */
package com.renvanix.rakuraku.util;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchases {

    // 購入情報のJSONから purchaseState の値を取得
    public static int getRawPurchaseState(final Purchase purchase, final int defaultValue) {
        if (null == purchase) {
            return defaultValue;
        }

        try {
            final JSONObject obj = new JSONObject(purchase.getOriginalJson());
            // optInt yields defaultValue when the key is absent or not a number, so only a parse
            // failure reaches the catch.
            return obj.optInt("purchaseState", defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

}
