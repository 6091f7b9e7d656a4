/*
 * Maps mountain-forecast weather codes to a telop icon drawable, a background drawable and a
 * display string, through the instance that getInstance returns. Each getter looks the code up in
 * one table and, when the code is absent (null included), falls back to the NODATA entry instead
 * of returning null.
 */
package com.renvanix.rakuraku.common;

import com.renvanix.rakuraku.R;

import java.util.HashMap;

public class MountainTelopResource {
    /**
     * Key of the fallback entry; its text is empty and it uses the nodata icon and background.
     */
    public static final String NODATA = "nodata";

    /**
     * Created when the class loads, so the table is built before any getter runs.
     */
    private static MountainTelopResource instance = new MountainTelopResource();

    public static MountainTelopResource getInstance() {
        return instance;
    }

    /**
     * 山天気表示用
     * コードと表示文字列のMap
     */
    private HashMap<String, MountainTelopResourceInfo> mountainTelopMap = new HashMap<String, MountainTelopResourceInfo>() {
        // Needed because HashMap is Serializable and this anonymous subclass fills itself in an
        // instance initializer.
        private static final long serialVersionUID = 1L;

        {
            // Codes in the 100s share telop_line_100_bg and the 200s share telop_line_200_bg,
            // while 430 reuses telop_line_400_bg. Each "\n" splits the text across lines.
            put("100", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_100, R.drawable.telop_line_100_bg, "晴れ"));
            put("101", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_101, R.drawable.telop_line_100_bg, "晴れ\n時々\n曇り"));
            put("103", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_103, R.drawable.telop_line_100_bg, "晴れ\n時々\n雨"));
            put("105", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_105, R.drawable.telop_line_100_bg, "晴れ\n時々\n雪"));
            put("107", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_107, R.drawable.telop_line_100_bg, "晴れ\n時々\n雨か雪"));
            put("131", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_131, R.drawable.telop_line_100_bg, "晴れ\n時々\n曇りか霧"));
            put("200", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_200, R.drawable.telop_line_200_bg, "曇り"));
            put("203", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_203, R.drawable.telop_line_200_bg, "曇り\n時々\n雨"));
            put("205", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_205, R.drawable.telop_line_200_bg, "曇り\n時々\n雪"));
            put("207", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_207, R.drawable.telop_line_200_bg, "曇り\n時々\n雨か雪"));
            put("231", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_231, R.drawable.telop_line_200_bg, "曇り\nか\n霧"));
            put("300", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_300, R.drawable.telop_line_300_bg, "雨"));
            put("400", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_400, R.drawable.telop_line_400_bg, "雪"));
            put("430", new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_430, R.drawable.telop_line_400_bg, "雨\nか\n雪"));
            // This entry must stay, since every getter reads it for unknown codes and would throw
            // NullPointerException without it.
            put(NODATA, new MountainTelopResourceInfo(R.drawable.telop_fcstweek_line_nodata, R.drawable.telop_line_nodata_bg, ""));
        }
    };

    /**
     * Example: "101" returns "晴れ\n時々\n曇り", while "102", absent from the table, returns the empty
     * NODATA text.
     */
    public String getMountainText(String pCode) {
        if (mountainTelopMap.containsKey(pCode)) {
            return mountainTelopMap.get(pCode).getText();
        } else {
            return mountainTelopMap.get(NODATA).getText();
        }
    }

    /**
     * Example: "203" returns telop_line_200_bg; an unknown code returns telop_line_nodata_bg.
     */
    public int getMountainBg(String pCode) {
        if (mountainTelopMap.containsKey(pCode)) {
            return mountainTelopMap.get(pCode).getBgId();
        } else {
            return mountainTelopMap.get(NODATA).getBgId();
        }
    }

    /**
     * Example: "300" returns telop_fcstweek_line_300.
     */
    public int getMountainIcon(String pCode) {
        if (mountainTelopMap.containsKey(pCode)) {
            return mountainTelopMap.get(pCode).getTelopId();
        } else {
            return mountainTelopMap.get(NODATA).getTelopId();
        }
    }
}
