/*
 * Lays out a titled list of mountain risks. The title bar turns light gray with a no-risk message
 * for an empty list, or dark gray with white risk text otherwise. One inflated MountainRiskView
 * row per risk follows the title bar. The title views are looked up among this layout's own
 * children on each setRiskList call.
 */
package com.renvanix.rakuraku.mountain;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;

import java.util.List;

public class MountainRiskContentsArea extends LinearLayout {
    private Context context;
    private Button help_button;
    private TextView risk_title_text;
    private RelativeLayout risk_titlebar;

    private boolean isLast = false;

    public MountainRiskContentsArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Must be called after this view's children exist, because the title views come from
     * findViewById; a null list throws at size(). Rows are appended without removing earlier ones,
     * so each call adds rows below any already present.
     */
    public void setRiskList(List<MountainRisk> riskList) {
        help_button = (Button) findViewById(R.id.help_button);
        risk_title_text = (TextView) findViewById(R.id.risk_title_text);
        risk_titlebar = (RelativeLayout) findViewById(R.id.risk_titlebar);
        LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int size = riskList.size();
        if (size == 0) {
            // 安全な場合
            risk_title_text.setText(R.string.mountain_norisk_msg);
            risk_title_text.setTextColor(Color.BLACK);
            risk_titlebar.setBackgroundResource(R.drawable.zabu_lightgray_round);
        } else {
            // 災害対象のリスクがある場合
            risk_title_text.setText(R.string.mountain_risk_msg);
            risk_title_text.setTextColor(Color.WHITE);
            risk_titlebar.setBackgroundResource(R.drawable.zabu_risk_darkgray_roundtop);
        }

        for (int i=0; i<riskList.size(); i++) {
            // The row is inflated with no parent, so it has only the default params addView
            // assigns until setLayoutParams below replaces them.
            MountainRiskView risk_view = (MountainRiskView) factory.inflate(R.layout.mountain_risk_view, null);

            // isLast is a field that is set again for every row. Within one call it
            // marks only the final row, which gets the round-bottom background.
            isLast = (i == (size-1));

            risk_view.setRisk(riskList.get(i), isLast);
            this.addView(risk_view);
            risk_view.setLayoutParams();
        }
    }

    private void setListener() {
        help_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
