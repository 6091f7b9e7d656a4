/*
 * Renders one risk row. setRisk fills the icon and label from a MountainRisk, indents the icon for
 * non-volcano risks, and picks a red, blue or yellow background whose bottom corners are rounded
 * only for the list's last row. The parent calls setRisk, then addView, then setLayoutParams, so
 * the icon margin is already set before the first layout pass.
 */
package com.renvanix.rakuraku.mountain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.view.ModTextView;

public class MountainRiskView extends LinearLayout {
    private MountainRisk risk;
    private ModTextView risk_text;
    private ImageView risk_icon;

    public MountainRiskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The child views are looked up here rather than at construction. The icon and text steps are
     * each skipped if the inflated layout lacks that view, but the background is always set.
     */
    public void setRisk(MountainRisk risk, boolean isLast) {
        this.risk = risk;
        this.risk_text = (ModTextView) findViewById(R.id.risk_text);
        this.risk_icon = (ImageView) findViewById(R.id.risk_icon);

        if (risk_icon != null) {
            risk_icon.setImageResource(risk.getRiskIconResId());
            adjust();
        }
        if (risk_text != null) {
            risk_text.setText(risk.getRiskString());
        }
        changeBgColor(risk, isLast);
    }

    /**
     * Non-volcano icons get a left margin of the dp40 dimension, while volcano icons keep the
     * margin from the layout file. The params object is edited in place and is cast to
     * LinearLayout.LayoutParams.
     */
    private void adjust() {
        switch (risk) {
            case VOLCANO_2:            // 噴火警報level2
            case VOLCANO_3:            // 噴火警報level3
            case VOLCANO_4:            // 噴火警報level4
            case VOLCANO_5:            // 噴火警報level5
            case VOLCANO_6:            // 噴火警報level6
            case VOLCANO_7:            // 噴火警報level7
            case VOLCANO_8:            // 噴火警報level8
            case VOLCANO_8_2:          // 噴火警報level8(山麓)
            case VOLCANO_9:            // 噴火警報level9
                break;
            default:                   // 上記以外
                ((LinearLayout.LayoutParams) risk_icon.getLayoutParams()).leftMargin = (int) getResources().getDimension(R.dimen.dp40);
                break;
        }
    }

    /**
     * Red covers alarm-level weather and volcano levels 3–5 and 7–9, blue covers low temperature,
     * and yellow covers caution-level weather and volcano levels 2 and 6. UNKNOWN matches no case
     * and leaves resId at 0, and setBackgroundResource(0) removes any background.
     */
    public void changeBgColor(MountainRisk result, boolean isLast) {
        int resId = 0;
        switch (result) {
            case TYPHN_alrm:           // 台風予報警戒
            case STRM_alrm:            // 強風予報警戒
            case HVRAIN_alrm:          // 大雨予報警戒
            case HVSNOW_alrm:          // 大雪予報警戒
            case VOLCANO_3:            // 噴火警報level3
            case VOLCANO_4:            // 噴火警報level4
            case VOLCANO_5:            // 噴火警報level5
            case VOLCANO_7:            // 噴火警報level7
            case VOLCANO_8:            // 噴火警報level8
            case VOLCANO_8_2:          // 噴火警報level8(山麓)
            case VOLCANO_9:            // 噴火警報level9
                if (isLast) {
                    resId = R.drawable.zabu_risk_red_roundbottom;
                } else {
                    resId = R.drawable.zabu_risk_red;
                }
                break;
            case LOWTMP_alrm:          // 低温予報注意
                if (isLast) {
                    resId = R.drawable.zabu_risk_blue_roundbottom;
                } else {
                    resId = R.drawable.zabu_risk_blue;
                }
                break;
            case THNDR_alrm:           // 雷注意
            case HVRAIN_warn:          // 大雨予報注意
            case STRM_warn:            // 強風予報注意
            case VOLCANO_2:            // 噴火警報level2
            case VOLCANO_6:            // 噴火警報level6
                if (isLast) {
                    resId = R.drawable.zabu_risk_yellow_roundbottom;
                } else {
                    resId = R.drawable.zabu_risk_yellow;
                }
                break;
            default:                   // 上記以外
                break;
        }
        this.setBackgroundResource(resId);
    }

    /**
     * This no-argument overload fixes the row to the full parent width and the dp55 height
     * converted to pixels. It also makes the row horizontal with its content centred vertically.
     */
    public void setLayoutParams() {
        int size = getResources().getDimensionPixelSize(R.dimen.dp55);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, size);
        params.gravity = Gravity.LEFT;
        // A negative top margin of one dp pulls each row up, so neighbouring rows overlap by that
        // amount instead of sitting edge to edge.
        params.topMargin = -(getResources().getDimensionPixelSize(R.dimen.dp1));
        setMinimumHeight(size);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(params);
    }
}
