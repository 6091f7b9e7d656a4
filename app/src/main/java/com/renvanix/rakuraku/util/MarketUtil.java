/*
 * Tells which store build is running by comparing the package name, and reads store credential
 * strings from the application meta-data declared in the manifest. Both public getters go through
 * getMetaData, which fetches the ApplicationInfo with GET_META_DATA and returns null if the
 * package lookup fails.
 */
package com.renvanix.rakuraku.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MarketUtil {

    private static final String TAG = "MarketUtil";

    private static final String PACKAGE_NAME_AU_MARKET = "com.renvanix.rakuraku4au";

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private MarketUtil() {
        // Do nothing.
    }

    /**
     * Auマーケット版かどうかを判定します。
     *
     * @param context コンテキスト
     * @return 真偽値
     */
    public static boolean isAuMarket(final @NonNull Context context) {
        return TextUtils.equals(PACKAGE_NAME_AU_MARKET, context.getPackageName());
    }

    @Nullable
    public static String getAuCpId(final @NonNull Context context) {
        return getMetaData(context, "au_cp_id");
    }

    @Nullable
    public static String getAuCpKey(final @NonNull Context context) {
        return getMetaData(context, "au_cp_key");
    }

    @Nullable
    private static String getMetaData(final @NonNull Context context, final @NonNull String name) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed for info.metaData to be filled, and the lookup uses the
            // app's own package, so the values come from its own manifest.
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return (String) metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
