/*
 * Picks season-specific drawables from the current month, read in the Asia/Tokyo time zone so the
 * choice does not depend on the device's zone setting. Each method starts from a default image and
 * switches on the month number 1 to 12.
 */
package com.renvanix.rakuraku.common;

import com.renvanix.rakuraku.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MonthlyResource {

    public MonthlyResource(){
    }

    /**
     * スプラッシュ画面の背景画像リソースIDを取得
     */
    public int getSplashResId(){

        // The switch leaves out months 7, 8 and 9, so they keep this summer default.
        int resId = R.drawable.splash_bg_summer; // 夏（標準）
        int month = getMonth();
        switch(month){
            case 12: case 1: case 2:
                resId = R.drawable.splash_bg_winter; // 冬
                break;
            case 3: case 4: case 5:
                resId = R.drawable.splash_bg_spring; // 春
                break;
            case 6:
                resId = R.drawable.splash_bg_tsuyu; // 梅雨
                break;
            case 10: case 11:
                resId = R.drawable.splash_bg_autumn; // 秋
                break;
        }
        return resId;

    }

    /**
     * 山情報タイトルバー画像リソースIDを取得
     */
    public int getMountainTitleResId(){

        // Months 4 to 8 keep this green default.
        int resId = R.drawable.titlebar_mountain_green; // 緑（標準）
        int month = getMonth();
        switch(month){
            case 12: case 1: case 2: case 3:
                resId = R.drawable.titlebar_mountain_snow; // 冬
                break;
            case 9: case 10: case 11:
                resId = R.drawable.titlebar_mountain_autumn; // 秋
                break;
        }
        return resId;
    }

    /**
     * 現在の月を取得
     */
    private int getMonth(){

        long nowMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
        calendar.setTimeInMillis(nowMillis);
        // Calendar.MONTH is zero-based, with January as 0, so 1 is added to match the case labels;
        // June, for example, gives 5 + 1 = 6.
        return calendar.get(Calendar.MONTH) + 1;

    }

}
