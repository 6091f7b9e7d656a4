/*
 * Shows one mountain risk at a time on a card, with a background colour, icon and title chosen
 * from the risk, and rotates through the risks when there are two or more. setRisk is the entry
 * point: it looks up the child views, cancels any running rotation, then either hides the view or
 * shows the entry at cnt and starts a 3000 ms timer. Each timer tick is posted to the Handler, so
 * schedule, changeRiskInfo and the fade animations run on that handler's thread. reset stops the
 * timer and hides the view.
 */
package com.renvanix.rakuraku.mountain;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.loader.data.MountainDataRisk;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MountainRiskViewForCard extends RelativeLayout {

	private TextView text_risk;
	private ImageView image_risk;

	private List<MountainRisk> riskList;

	private Timer _timer = null;
	private Handler handler = new Handler();
	/**
	 * Time in ms of the last tick that schedule saw, used to drop ticks that arrive within 2000 ms
	 * of the previous one.
	 */
	private long _time = 0;

	/**
	 * Index of the next risk to show. It is kept across setRisk calls and wrapped to 0 whenever it
	 * reaches the list size.
	 */
	private int cnt = 0;

	private int fontSize;
	private int fontSizeSmall;
	private int fontSizeVerySmall;

	public MountainRiskViewForCard(Context context, AttributeSet attr) {
		super(context, attr);
		fontSize = getResources().getDimensionPixelSize(R.dimen.dp34);
		fontSizeSmall = getResources().getDimensionPixelSize(R.dimen.dp22);
		fontSizeVerySmall = getResources().getDimensionPixelSize(R.dimen.dp18);
	}

	private void init() {
		text_risk  = (TextView)findViewById(R.id.text_risk);
		image_risk = (ImageView)findViewById(R.id.image_risk);
		hardwareAcceleratorOff();
	}

	private void hardwareAcceleratorOff() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			text_risk.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setRisk(MountainDataRisk mdSafety) {
		// Child views are looked up on every call, so setRisk must come after the layout's
		// children exist.
		init();
		// Stopping first means a new list never runs alongside an old timer; the timer is
		// restarted below only for two or more risks.
		stopTimer();
		if (mdSafety == null) {
			setVisibility(View.GONE);
			return;
		}
		riskList = mdSafety.getMountainRiskList();
		if (riskList.size() == 0) {
			setVisibility(View.GONE);
			return;
		}
		changeRiskInfo();
		if (riskList.size() > 1) {
			startTimer();
		}
	}

	private void changeRiskInfo() {
		if ((riskList == null) || (riskList.size() == 0)) {
			reset();
			return;
		}
		if (cnt >= riskList.size()) {
			cnt = 0;
		}
		// Example with three risks and cnt 2: get(2) is shown, then cnt becomes 3 and wraps to 0
		// for the next tick.
		MountainRisk risk = riskList.get(cnt++);
		if (cnt >= riskList.size()) {
			cnt = 0;
		}
		final int bgColor;
		switch (risk) {
		case VOLCANO_3:
		case VOLCANO_4:
		case VOLCANO_5:
		case VOLCANO_7:
		case VOLCANO_8:
		case VOLCANO_8_2:
		case VOLCANO_9:
		case TYPHN_alrm:
		case STRM_alrm:
		case HVRAIN_alrm:
		case HVSNOW_alrm:
			bgColor = R.color.risk_alarm_trans;
			break;
		case VOLCANO_2:
		case VOLCANO_6:
		case HVRAIN_warn:
		case STRM_warn:
		case THNDR_alrm:
			bgColor = R.color.risk_warning_trans;
			break;
		case LOWTMP_alrm:
			bgColor = R.color.risk_lowtemp_trans;
			break;
		// A risk with no colour listed here calls reset, which also stops the rotation.
		default:
			reset();
			return;
		}
		setBackgroundResource(bgColor);
		setIconImage(risk.getRiskIconResId());
		setTitleText(risk.getRiskString());

		setVisibility(View.VISIBLE);
	}

	private void setIconImage(int id) {
		if (image_risk != null) {
			image_risk.setImageResource(id);
		}
	}

	private void setTitleText(String titleText) {
		if (text_risk == null) {
			return;
		}
		// Titles of up to 4 characters, or null, use the dp34 size, titles of 5 to 13 use dp22,
		// and longer ones use dp18.
		if (titleText != null && (titleText.length() > 4)) {
			if(titleText.length() > 13) {
				text_risk.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeVerySmall);
			} else {
				text_risk.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeSmall);
			}
		} else {
			text_risk.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}
		text_risk.setText(titleText);
	}

	private void startTimer() {
		if (_timer != null) {
			return;
		}
		_timer = new Timer(true);
		_timer.scheduleAtFixedRate(new TimerTask() {
			@Override public void run() {
				// The TimerTask runs on the timer's own thread, so the work is posted to the
				// handler before anything touches the view.
				handler.post(new Runnable() {
					@Override public void run() {
						schedule();
					}
				});
			}
		}, 3000, 3000);
	}

	private void schedule() {
		long time = System.currentTimeMillis();
		// Fixed-rate scheduling can deliver late ticks in quick succession. Only a tick more than
		// 2000 ms after the last one starts a fade, and _time is updated either way.
		if ((time - _time) > 2000) {
			ModAlphaAnim anim = new ModAlphaAnim(1f, 0f, View.VISIBLE, 300,
					new ModAnimListener() {
						@Override public void onAnimationEnd(Animation animation) {
							// The next risk is swapped in only after the first animation ends,
							// then a ModAlphaAnim from 0 to 1 runs on the new content.
							changeRiskInfo();
							startAnimation(new ModAlphaAnim(0f, 1f, View.VISIBLE, 300));
						}
					});
			this.startAnimation(anim);
		}
		_time = time;
	}

	private void stopTimer() {
		if (_timer == null) {
			return;
		}
		_timer.cancel();
		_timer.purge();
		_timer = null;
	}

	public void reset() {
		stopTimer();
		// The empty cases in setRisk use GONE, which frees the view's space, while INVISIBLE here
		// keeps that space in the layout.
		setVisibility(View.INVISIBLE);
		cnt = 0;
	}
}
