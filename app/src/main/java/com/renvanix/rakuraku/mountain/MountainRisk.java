/*
 * Enumerates the mountain hazards the app can show (weather warnings, volcano alert levels and
 * UNKNOWN) and maps each constant to a label, an explanatory text and a drawable icon through
 * three parallel switches. Each constant carries an int code, and each is… predicate tests
 * identity with one constant. MountainRiskView reads the label and icon to build one row, and
 * MountainRiskContentsArea stacks those rows. UNKNOWN is the only constant that falls to the
 * default branches, giving an empty label, an empty detail and an icon id of -1.
 */
package com.renvanix.rakuraku.mountain;

import com.renvanix.rakuraku.R;

public enum MountainRisk {
    /**
     * Each constructor argument equals the constant's ordinal, from 0 here up to 17. VOLCANO_8_2
     * is declared after UNKNOWN rather than beside VOLCANO_8 so that this holds. A constant
     * appended at the end would need 18 to keep value and ordinal equal.
     */
    TYPHN_alrm(0),       // 台風予報警戒
    HVRAIN_warn(1),      // 大雨予報注意
    HVRAIN_alrm(2),      // 大雨予報警戒
    THNDR_alrm(3),       // 雷注意
    STRM_warn(4),        // 強風予報注意
    STRM_alrm(5),        // 強風予報警戒
    LOWTMP_alrm(6),      // 低温予報注意
    HVSNOW_alrm(7),      // 大雪予報警戒
    VOLCANO_2(8),        // 噴火警報level2
    VOLCANO_3(9),        // 噴火警報level3
    VOLCANO_4(10),       // 噴火警報level4
    VOLCANO_5(11),       // 噴火警報level5
    VOLCANO_6(12),       // 噴火警報level6
    VOLCANO_7(13),       // 噴火警報level7
    VOLCANO_8(14),       // 噴火警報level8
    VOLCANO_9(15),       // 噴火警報level9
    UNKNOWN(16),         // 不明
    VOLCANO_8_2(17);     // 噴火警報level8(山麓)

    /**
     * Enum constants are single shared instances, so a code written through the public setValue is
     * seen by every user of that constant for the rest of the process.
     */
    private int value = 0;

    /**
     * Enum constructors are implicitly private; this one only stores the code through setValue.
     */
    private MountainRisk(int value) {
        this.setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Each is… predicate returns true only for the one constant it names, by reference comparison.
     */
    public boolean isTyphnAlrm() {
        return (TYPHN_alrm == this) ? true : false;
    }

    public boolean isHvrainWarn() {
        return (HVRAIN_warn == this) ? true : false;
    }

    public boolean isHvrainAlrm() {
        return (HVRAIN_alrm == this) ? true : false;
    }

    public boolean isThndrAlrm() {
        return (THNDR_alrm == this) ? true : false;
    }

    public boolean isStrmWarn() {
        return (STRM_warn == this) ? true : false;
    }

    public boolean isStrmAlrm() {
        return (STRM_alrm == this) ? true : false;
    }

    public boolean isLowtmpAlrm() {
        return (LOWTMP_alrm == this) ? true : false;
    }

    public boolean isHvsnowAlrm() {
        return (HVSNOW_alrm == this) ? true : false;
    }

    public boolean isVolcano2() {
        return (VOLCANO_2 == this) ? true : false;
    }

    public boolean isVolcano3() {
        return (VOLCANO_3 == this) ? true : false;
    }

    public boolean isVolcano4() {
        return (VOLCANO_4 == this) ? true : false;
    }

    public boolean isVolcano5() {
        return (VOLCANO_5 == this) ? true : false;
    }

    public boolean isVolcano6() {
        return (VOLCANO_6 == this) ? true : false;
    }

    public boolean isVolcano7() {
        return (VOLCANO_7 == this) ? true : false;
    }

    public boolean isVolcano8() {
        return (VOLCANO_8 == this) ? true : false;
    }

    /**
     * Kept separate from isVolcano8: the foothill variant VOLCANO_8_2 answers false to isVolcano8,
     * and VOLCANO_8 answers false here.
     */
    public boolean isVolcano8_2() {
        return (VOLCANO_8_2 == this) ? true : false;
    }

    public boolean isVolcano9() {
        return (VOLCANO_9 == this) ? true : false;
    }

    public boolean isUnknown() {
        return (UNKNOWN == this) ? true : false;
    }

    /**
     * Returns the short label shown in a risk row, never null. UNKNOWN reaches the default branch
     * and yields an empty string. Weather labels drop the 予報 part of the constant's comment; for
     * example, HVRAIN_alrm gives 大雨警戒.
     */
    public String getRiskString() {
        switch (this) {
            case TYPHN_alrm:           // 台風予報警戒
                return "台風警戒";
            case HVRAIN_warn:          // 大雨予報注意
                return "大雨注意";
            case HVRAIN_alrm:          // 大雨予報警戒
                return "大雨警戒";
            case THNDR_alrm:           // 雷注意
                return "雷注意";
            case STRM_warn:            // 強風予報注意
                return "強風注意";
            case STRM_alrm:            // 強風予報警戒
                return "暴風警戒";
            case LOWTMP_alrm:          // 低温予報注意
                return "低温注意";
            case HVSNOW_alrm:          // 大雪予報警戒
                return "大雪警戒";
            // Volcano labels name the restriction in parentheses instead of the level number.
            // VOLCANO_2 and VOLCANO_6 differ only in that wording, as do VOLCANO_3 and VOLCANO_7.
            case VOLCANO_2:            // 噴火警報level2
                return "噴火警報(火口周辺規制)";
            case VOLCANO_3:            // 噴火警報level3
                return "噴火警報(入山規制)";
            case VOLCANO_4:            // 噴火警報level4
                return "噴火警報(高齢者等避難)";
            case VOLCANO_5:            // 噴火警報level5
                return "噴火警報(避難)";
            case VOLCANO_6:            // 噴火警報level6
                return "噴火警報(火口周辺危険)";
            case VOLCANO_7:            // 噴火警報level7
                return "噴火警報(入山危険)";
            case VOLCANO_8:            // 噴火警報level8
                return "噴火警報(居住地域厳重警戒)";
            case VOLCANO_8_2:          // 噴火警報level8(山麓)
                return "噴火警報(山麓厳重警戒)";
            case VOLCANO_9:            // 噴火警報level9
                return "噴火警報(周辺海域警戒)";
            default:                   // 上記以外
                return "";
        }
    }

    /**
     * Returns the longer explanation of when each risk appears, stating its thresholds. For
     * example, HVRAIN_warn needs more than 10 mm/h at a forecast temperature of at least 1 ℃,
     * while HVSNOW_alrm needs more than 5 mm/h below 1 ℃, so the 1 ℃ boundary separates the rain
     * and snow risks. UNKNOWN again gets an empty string.
     */
    public String getRiskDetail() {
        switch (this) {
            case TYPHN_alrm:           // 台風予報警戒
                return "台風の中心が実況・予測ともに1000km以内に接近している場合に表示されます。";
            case HVRAIN_warn:          // 大雨予報注意
                return "雨量が10mm/hを超える予想、かつ、気温が1℃以上の予想の時に表示されます。";
            case HVRAIN_alrm:          // 大雨予報警戒
                return "雨量が20mm/hを超える予想、かつ、気温が1℃以上の予想の時に表示されます。";
            case THNDR_alrm:           // 雷注意
                return "雷が発生する予想の時に表示されます。";
            case STRM_warn:            // 強風予報注意
                return "風速が10m/sを超える予想の時に表示されます。";
            case STRM_alrm:            // 強風予報警戒
                return "風速が20m/sを超える予想の時に表示されます。";
            case LOWTMP_alrm:          // 低温予報注意
                return "24時間前の予測または実況より、気温が10度以上下がる予想がある場合に、表示されます。";
            case HVSNOW_alrm:          // 大雪予報警戒
                return "雨量が5mm/hを超える予想、かつ、気温が1℃未満の予想の時に表示されます。";
            case VOLCANO_2:            // 噴火警報level2
                return "火口周辺に影響を及ぼす(この範囲に入った場合には生命に危険が及ぶ)噴火が発生、あるいは発生すると予想される場合に表示されます。";
            case VOLCANO_3:            // 噴火警報level3
                return "居住地域の近くまで重大な影響を及ぼす(この範囲に入った場合には生命に危険が及ぶ)噴火が発生、あるいは発生すると予想される場合に表示されます。";
            case VOLCANO_4:            // 噴火警報level4
                return "居住地域に重大な被害を及ぼす噴火が発生する可能性が高まってきている場合に表示されます。";
            case VOLCANO_5:            // 噴火警報level5
                return "居住地域に重大な被害を及ぼす噴火が発生､あるいは切迫している状態にある場合に表示されます。";
            // VOLCANO_6 and VOLCANO_7 repeat the detail texts of VOLCANO_2 and VOLCANO_3 word for
            // word. Their icons and row colours also match those levels, so only the labels set
            // them apart.
            case VOLCANO_6:            // 噴火警報level6
                return "火口周辺に影響を及ぼす(この範囲に入った場合には生命に危険が及ぶ)噴火が発生、あるいは発生すると予想される場合に表示されます。";
            case VOLCANO_7:            // 噴火警報level7
                return "居住地域の近くまで重大な影響を及ぼす(この範囲に入った場合には生命に危険が及ぶ)噴火が発生、あるいは発生すると予想される場合に表示されます。";
            case VOLCANO_8:            // 噴火警報level8
                return "居住地域に重大な被害を及ぼす噴火が発生、あるいは発生すると予想される場合に表示されます。";
            case VOLCANO_8_2:          // 噴火警報level8(山麓)
                return "山麓を含む広い地域に重大な被害をもたらす火山活動(噴火)が発生した、あるいはその恐れがある場合に表示されます。";
            case VOLCANO_9:            // 噴火警報level9
                return "海底火山やその周辺海域に重大な影響をもたらす火山活動(噴火)が発生した、あるいはその恐れがある場合に表示されます。";
            default:                   // 上記以外
                return "";
        }
    }

    /**
     * Returns the drawable id for the row icon. Only two volcano drawables are used: lv2 for
     * VOLCANO_2 and VOLCANO_6, and lv3 for every other volcano constant, including levels 4, 5, 8,
     * 8_2 and 9. UNKNOWN returns -1 rather than a drawable id.
     */
    public int getRiskIconResId() {
        switch (this) {
            case TYPHN_alrm:           // 台風予報警戒
                return R.drawable.mountain_risk_tyhoon_alarm;
            case HVRAIN_warn:          // 大雨予報注意
                return R.drawable.mountain_risk_heavyrain_warning;
            case HVRAIN_alrm:          // 大雨予報警戒
                return R.drawable.mountain_risk_heavyrain_alarm;
            case THNDR_alrm:           // 雷注意
                return R.drawable.mountain_risk_thunder_warning;
            case STRM_warn:            // 強風予報注意
                return R.drawable.mountain_risk_storm_warning;
            case STRM_alrm:            // 強風予報警戒
                return R.drawable.mountain_risk_storm_alarm;
            case LOWTMP_alrm:          // 低温予報注意
                return R.drawable.mountain_risk_lowtemp_alarm;
            case HVSNOW_alrm:          // 大雪予報警戒
                return R.drawable.mountain_risk_heavysnow_alarm;
            case VOLCANO_2:            // 噴火警報level2
                return R.drawable.mountain_risk_volcano_lv2;
            case VOLCANO_3:            // 噴火警報level3
                return R.drawable.mountain_risk_volcano_lv3;
            case VOLCANO_4:            // 噴火警報level4
                return R.drawable.mountain_risk_volcano_lv3;
            case VOLCANO_5:            // 噴火警報level5
                return R.drawable.mountain_risk_volcano_lv3;
            case VOLCANO_6:            // 噴火警報level6
                return R.drawable.mountain_risk_volcano_lv2;
            case VOLCANO_7:            // 噴火警報level7
                return R.drawable.mountain_risk_volcano_lv3;
            case VOLCANO_8:            // 噴火警報level8
                return R.drawable.mountain_risk_volcano_lv3;
            case VOLCANO_8_2:          // 噴火警報level8(山麓)
                return R.drawable.mountain_risk_volcano_lv3;
            case VOLCANO_9:            // 噴火警報level9
                return R.drawable.mountain_risk_volcano_lv3;
            default:                   // 上記以外
                return -1;
        }
    }
}
