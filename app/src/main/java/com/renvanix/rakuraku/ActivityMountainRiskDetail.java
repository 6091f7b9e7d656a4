/*
 * Builds a screen that explains mountain risk levels in two stacked panels, weather warnings and
 * volcanic warnings, filled once at creation with rows built in code: an icon, a bold title and a
 * description, separated by divider lines and notice texts. The left tab starts selected and the
 * volcanic panel starts hidden. The two tab buttons swap panels by fading one out and then fading
 * the other in. The back button and a flick on the scroll view both close the screen through
 * finishActivity, which waits for the finish animation before calling finish.
 */
package com.renvanix.rakuraku;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.flick.FlickableScrollView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.mountain.MountainRisk;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.TabButton;

public class ActivityMountainRiskDetail extends ActivityBase implements View.OnClickListener, OnFlickListener {
	private static final int ANIM_DURATION = 200;
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	/**
	 * Every row reuses these two ids. The RIGHT_OF and BELOW rules in createTitle and createDesc
	 * resolve against siblings inside one row's own RelativeLayout, so the repeats across rows do
	 * not interfere.
	 */
	private static final int ID_ICON = 1000;
	private static final int ID_TITLE = 1001;

	/**
	 * Array order is display order. addMeteorologicalRisks adds a divider after HVRAIN_alrm,
	 * STRM_alrm, THNDR_alrm, TYPHN_alrm and LOWTMP_alrm. The rows therefore group as: HVRAIN_warn
	 * and HVRAIN_alrm, a line, STRM_warn and STRM_alrm, a line, and so on.
	 */
	private static final MountainRisk[] meteorologicalRiskList = new MountainRisk[] {
			MountainRisk.HVRAIN_warn,
			MountainRisk.HVRAIN_alrm,
			MountainRisk.STRM_warn,
			MountainRisk.STRM_alrm,
			MountainRisk.THNDR_alrm,
			MountainRisk.TYPHN_alrm,
			MountainRisk.LOWTMP_alrm,
			MountainRisk.HVSNOW_alrm,
	};

	/**
	 * Array order is display order. Any entry whose isVolcano5() is true is followed by a divider,
	 * notice4 and a second divider.
	 */
	private static final MountainRisk[] volcanicRiskList = new MountainRisk[] {
			MountainRisk.VOLCANO_2,
			MountainRisk.VOLCANO_3,
			MountainRisk.VOLCANO_4,
			MountainRisk.VOLCANO_5,
			MountainRisk.VOLCANO_6,
			MountainRisk.VOLCANO_7,
			MountainRisk.VOLCANO_8,
			MountainRisk.VOLCANO_8_2,
			MountainRisk.VOLCANO_9,
	};

	// UI -
	private FlickableScrollView flickable_scrollview;
	private TabButton button_left;
	private TabButton button_right;
	private ButtonBack button_back;
	private LinearLayout meteorological_risk;
	private LinearLayout volcanic_risk;

	// DIMEN -
	private int dp1, dp5, dp10, dp15, dp18, dp20, dp22, dp50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or Android rejects the
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mountain_risk_detail);
		setCheckTimeout(true);

		// initDimen must run before the add* calls, which read the dp fields. initViews must run
		// before setListener and prepareTabButton, which use the views it finds.
		this.initDimen();
		this.initViews();
		this.setListener();

		this.prepareTabButton();
		this.addMeteorologicalRisks();
		this.addVolcanicRisks();
	}

	@Override
	void doReload() {
		// do nothing.
	}

	// private methods +++

	private void initDimen() {
		dp1 = (int) getDimen(R.dimen.dp1);
		dp5 = (int) getDimen(R.dimen.dp5);
		dp10 = (int) getDimen(R.dimen.dp10);
		dp15 = (int) getDimen(R.dimen.dp15);
		dp18 = (int) getDimen(R.dimen.dp18);
		dp20 = (int) getDimen(R.dimen.dp20);
		dp22 = (int) getDimen(R.dimen.dp22);
		dp50 = (int) getDimen(R.dimen.dp50);
	}

	private void initViews() {
		flickable_scrollview = (FlickableScrollView) findViewById(R.id.flickable_scrollview);
		button_left = (TabButton) findViewById(R.id.button_left);
		button_right = (TabButton) findViewById(R.id.button_right);
		button_back = (ButtonBack) findViewById(R.id.button_back);

		meteorological_risk = (LinearLayout) findViewById(R.id.meteorological_risk);

		volcanic_risk = (LinearLayout) findViewById(R.id.volcanic_risk);
		// Hidden at start to match prepareTabButton, which selects the left (weather) tab.
		volcanic_risk.setVisibility(View.GONE);
	}

	private void prepareTabButton() {
		button_left.setBgColorResId(R.drawable.risk_button_on, R.drawable.risk_button_off,
				R.drawable.risk_button_tap);
		button_left.setTextColorResId(R.color.white, R.color.mountain_risk_darkgray);
		button_left.switchStatus(true); // 最初は気象の警報・注意報

		button_right.setBgColorResId(R.drawable.risk_button_on, R.drawable.risk_button_off,
				R.drawable.risk_button_tap);
		button_right.setTextColorResId(R.color.white, R.color.mountain_risk_darkgray);
		button_right.switchStatus(false);
	}

	private void setListener() {
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
		button_back.setOnClickListener(this);

		flickable_scrollview.startFlickDetection(this);
	}

	private void addMeteorologicalRisks() {
		addLine(meteorological_risk);

		// Each risk gets one row. The switch then adds a divider only after the listed alarm
		// levels, so warn levels stay grouped with the alarm that follows them.
		for (int i = 0; i < meteorologicalRiskList.length; i++) {
			MountainRisk risk = meteorologicalRiskList[i];
			addRiskView(meteorological_risk, risk);

			// Values with no case, the *_warn entries and HVSNOW_alrm, fall through with no
			// divider. HVSNOW_alrm is last and is closed by the divider added after the loop.
			switch (risk) {
			case HVRAIN_alrm:
			case STRM_alrm:
			case THNDR_alrm:
			case TYPHN_alrm:
			case LOWTMP_alrm:
				addLine(meteorological_risk);
				break;
			}
		}

		// A closing divider, then two notices in the small grey style.
		addLine(meteorological_risk);
		addNotice(meteorological_risk, R.string.mountain_risk_notice1, true);
		addNotice(meteorological_risk, R.string.mountain_risk_notice2, true);
	}

	/**
	 * The resulting layout is: divider, notice3 in the large style, divider, the volcanic rows
	 * with the notice4 block inserted after the isVolcano5 row, and finally a divider and a small
	 * notice5.
	 */
	private void addVolcanicRisks() {
		addLine(volcanic_risk);
		addNotice(volcanic_risk, R.string.mountain_risk_notice3, false);
		addLine(volcanic_risk);

		for (int i = 0; i < volcanicRiskList.length; i++) {
			MountainRisk risk = volcanicRiskList[i];
			addRiskView(volcanic_risk, risk);

			if (risk.isVolcano5()) {
				addLine(volcanic_risk);
				addNotice(volcanic_risk, R.string.mountain_risk_notice4, false);
				addLine(volcanic_risk);
			}
		}

		addLine(volcanic_risk);
		addNotice(volcanic_risk, R.string.mountain_risk_notice5, true);
	}

	private void addRiskView(LinearLayout layout, MountainRisk risk) {
		// A null container makes this a silent no-op. addLine and addNotice apply the same check.
		if (layout == null) {
			return;
		}

		RelativeLayout riskRootView = new RelativeLayout(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MP, WC);
		riskRootView.setLayoutParams(param);
		riskRootView.setPadding(dp10, dp10, dp10, dp10);

		ImageView icon = createIcon(risk);
		riskRootView.addView(icon);

		TextView title = createTitle(risk);
		riskRootView.addView(title);

		TextView desc = createDesc(risk);
		riskRootView.addView(desc);

		layout.addView(riskRootView);
	}

	private ImageView createIcon(MountainRisk risk) {
		ImageView icon = new ImageView(this);
		icon.setId(ID_ICON);
		// The icon is a dp50 square with a dp10 gap on its right. The title and description are
		// placed to its right through the ID_ICON rule.
		icon.setImageResource(risk.getRiskIconResId());
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(dp50, dp50);
		param.rightMargin = dp10;
		icon.setLayoutParams(param);
		return icon;
	}

	private TextView createTitle(MountainRisk risk) {
		TextView title = new TextView(this);
		title.setId(ID_TITLE);
		title.setTextColor(Color.BLACK);
		// These five volcanic levels get a fixed two-line title in place of getRiskString(). Every
		// other risk uses its own getRiskString().
		if (risk == MountainRisk.VOLCANO_2) {
			title.setText("噴火警報\n(火口周辺規制)");
		} else if (risk == MountainRisk.VOLCANO_6) {
			title.setText("噴火警報\n(火口周辺危険)");
		} else if (risk == MountainRisk.VOLCANO_8) {
			title.setText("噴火警報\n(居住地域厳重警戒)");
		} else if (risk == MountainRisk.VOLCANO_8_2) {
			title.setText("噴火警報\n(山麓厳重警戒)");
		} else if (risk == MountainRisk.VOLCANO_9) {
			title.setText("噴火警報\n(周辺海域警戒)");
		} else {
			title.setText(risk.getRiskString());
		}

		// Uses the PX unit because dp22 is already converted to pixels; SP would scale it a second
		// time.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp22);
		// Keeps the current typeface family and only adds bold.
		Typeface typeface = title.getTypeface();
		title.setTypeface(typeface, Typeface.BOLD);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(MP, WC);
		param.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		title.setLayoutParams(param);
		return title;
	}

	private TextView createDesc(MountainRisk risk) {
		TextView desc = new TextView(this);
		desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp20);
		desc.setTextColor(Color.BLACK);
		desc.setText(risk.getRiskDetail());

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(MP, WC);
		param.topMargin = dp5;
		param.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		// The description sits right of the icon and below the title, with a dp5 gap beneath the
		// title.
		param.addRule(RelativeLayout.BELOW, ID_TITLE);
		desc.setLayoutParams(param);
		return desc;
	}

	private void addLine(LinearLayout layout) {
		if (layout == null) {
			return;
		}

		View line = new View(this);
		line.setBackgroundColor(Color.DKGRAY);
		// A dp1-high dark grey rule, inset dp10 on each side.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MP, dp1);
		param.leftMargin = dp10;
		param.rightMargin = dp10;
		line.setLayoutParams(param);
		layout.addView(line);
	}

	private void addNotice(LinearLayout layout, int resId, boolean isSmall) {
		if (layout == null) {
			return;
		}

		TextView notice = new TextView(this);
		// isSmall selects dp15 text in mid grey (130,130,130). Otherwise the text is dp18 and
		// black.
		if (isSmall) {
			notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp15);
			notice.setTextColor(Color.argb(255, 130, 130, 130));
		} else {
			notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp18);
			notice.setTextColor(Color.BLACK);
		}
		notice.setText(resId);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MP, WC);
		param.leftMargin = dp10;
		param.rightMargin = dp10;
		param.topMargin = dp10;
		param.bottomMargin = dp10;
		notice.setLayoutParams(param);
		layout.addView(notice);
	}

	private void changeToMeteorologicalRisk() {
		// If this tab is already selected, the method returns at once, so a repeated tap does not
		// restart the fade.
		if (button_left.isSelected()) {
			return;
		}

		button_left.switchStatus(true);
		button_right.switchStatus(false);

		// The panel leaving the screen is made visible and faded from 1 to 0 over 200 ms. Only
		// when that fade ends are the visibilities swapped and the other panel faded from 0 to 1,
		// so a switch takes about 400 ms in total.
		volcanic_risk.setVisibility(View.VISIBLE);
		volcanic_risk.startAnimation(new ModAlphaAnim(1.0f, 0.0f, 0, ANIM_DURATION, new ModAnimListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				// 気象を表示し、火山を不可視にする
				meteorological_risk.setVisibility(View.VISIBLE);
				volcanic_risk.setVisibility(View.GONE);
				meteorological_risk.startAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, ANIM_DURATION));
			}
		}));
	}

	private void changeToVolcanicRisk() {
		if (button_right.isSelected()) {
			return;
		}

		button_left.switchStatus(false);
		button_right.switchStatus(true);

		// Mirrors changeToMeteorologicalRisk: the weather panel fades out first, and the volcanic
		// panel is shown and faded in only from the end callback.
		meteorological_risk.setVisibility(View.VISIBLE);
		meteorological_risk.startAnimation(new ModAlphaAnim(1.0f, 0.0f, 0, ANIM_DURATION, new ModAnimListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				// 気象を不可視にし、火山を表示する
				meteorological_risk.setVisibility(View.GONE);
				volcanic_risk.setVisibility(View.VISIBLE);
				volcanic_risk.startAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, ANIM_DURATION));
			}
		}));
	}

	// OnClickListener +++

	@Override
	public void onClick(View view) {
		// Clicks from any other view id are ignored.
		switch (view.getId()) {
		case R.id.button_back:
			finishActivity();
			break;

		case R.id.button_left:
			changeToMeteorologicalRisk();
			break;

		case R.id.button_right:
			changeToVolcanicRisk();
			break;
		}
	}

	// OnFlickListener +++

	@Override
	public void onFlick() {
		// A flick closes the screen the same way the back button does.
		finishActivity();
	}

	// protected methods +++

	@Override
	protected void finishActivity() {
		// finish() is deferred until finishAnim reports through this listener that its animation
		// has ended.
		finishAnim(new ModAnimListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				ActivityMountainRiskDetail.this.finish();
			}
		});
	}

}
