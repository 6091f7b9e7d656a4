/*
 * Enum pairing each billing item type with the lowercase string that toString returns;
 * getTargetSku lists both types, subscriptions first.
 */
package com.renvanix.rakuraku.billing;

/**
 * Google課金アイテムのタイプ
 *
 */
public enum GoogleSkuType {
    SUBS("subs"),
    INAPP("inapp");
    private final String skuType;

    /**
     * コンストラクタ
     *
     * @param sku
     */
    private GoogleSkuType(final String sku) {
        this.skuType = sku;
    }

    /**
     * 文字列化
     *
     * @return skuType
     */
    @Override
    public String toString() {
        return this.skuType;
    }

    /**
     * Builds a new array on every call, so a caller can change it without affecting other callers.
     */
    public static GoogleSkuType[] getTargetSku() {
        return new GoogleSkuType[]{SUBS, INAPP};
    }
}
