/*
 * One row of the quake list. initQuakeListLine looks up the child views once, and setInfo,
 * setLabel and setShadow refill them each time the adapter binds the row to an item. The quake id
 * from the latest setInfo is kept in a field and passed to the listener when clickable_frame is
 * tapped, so a recycled row reports the item it currently shows. Each setter checks its child view
 * for null, so a call made before initQuakeListLine does nothing visible.
 */
package com.renvanix.rakuraku.quake;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.util.UtilTouch;
import com.renvanix.rakuraku.view.ModTextViewForListView;

public class QuakeListLine extends RelativeLayout {
	private TextView text_date, text_time, text_rank;
	private ModTextViewForListView text_spot;
	private RelativeLayout clickable_frame;
	/**
	 * Captured in both constructors and read by getColor.
	 */
	private Resources res;
	private String quakeId = null;
	private OnQuakeListClickListener onQuakeListClickListener = null;
	private TextView label_date;
	private View frame_shadow_bottom;

	public QuakeListLine(Context context) {
		super(context);
		res = context.getResources();
	}

	public QuakeListLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		res = context.getResources();
	}

	/**
	 * 初期化
	 */
	public void initQuakeListLine(OnQuakeListClickListener onQuakeListClickListener) {
		this.onQuakeListClickListener = onQuakeListClickListener;
		// find must run before setListener, which reads clickable_frame.
		find();
		setListener();
	}

	/**
	 * View取得
	 */
	private void find() {
		label_date = (TextView) findViewById(R.id.label_date);
		text_date = (TextView) findViewById(R.id.text_date);
		text_time = (TextView) findViewById(R.id.text_time);
		text_spot = (ModTextViewForListView) findViewById(R.id.text_spot);
		text_rank = (TextView) findViewById(R.id.text_rank);
		clickable_frame = (RelativeLayout) findViewById(R.id.clickable_frame);
		frame_shadow_bottom = findViewById(R.id.frame_shadow_bottom);
		// label_dateは非表示
		label_date.setVisibility(View.GONE);
	}

	/**
	 * ラベル設定
	 * @param label
	 */
	public void setLabel(String label) {
		if(label_date == null){
			return;
		}
		label_date.setText(label);
		// A null label both clears the text and hides the view, so a recycled row does not keep a
		// stale day label.
		label_date.setVisibility( (label==null) ? View.GONE : View.VISIBLE );
	}

	/**
	 * リスナの設定
	 */
	private void setListener() {
		// Runs before the null check below, so clickable_frame reaches UtilTouch even when the
		// lookup found nothing.
		UtilTouch.changeBackgroundColor(clickable_frame, Color.WHITE, getColor(R.color.lightnavy2));

		if (null != clickable_frame) {
			clickable_frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callbackClicked();
				}
			});
		}
	}

	/**
	 * Clickイベントのコールバック
	 */
	private void callbackClicked() {
		if (this.onQuakeListClickListener == null) {
			return;
		}
		// quakeId is null if setInfo has not run yet or was given null.
		this.onQuakeListClickListener.onClicked(this.quakeId);
	}

	/**
	 * インフォの設定
	 */
	public void setInfo(String quakeId, String date, String time, String spot, String rank, boolean isRed) {
		this.quakeId = quakeId;
		if (text_date != null) {
			text_date.setText(date);
		}

		if (text_time != null) {
			text_time.setText(time);
		}

		setSpot(spot);

		if (text_rank != null) {
			text_rank.setText(rank);
			// Both branches set a colour, so a recycled row that was red goes back to the normal
			// colour.
			if (isRed) {
				text_rank.setTextColor(Color.RED);
			} else {
				text_rank.setTextColor(getResources().getColor(R.color.text_blue));
			}
		}
	}

	/**
	 * スポットのセット.
	 * @param spot
	 */
	private void setSpot(String spot) {
		if(text_spot == null){
			return;
		}
		// Only null is replaced; an empty string is shown as empty text.
		if (spot != null) {
			text_spot.setText(spot);
		} else {
			text_spot.setText("震度速報");	//スポットがnullの場合は震度速報扱い
		}
	}

	/**
	 * 縁取りセット
	 * @param isBottom
	 */
	public void setShadow(boolean isBottom) {
		if(frame_shadow_bottom == null){
			return;
		}

		int visibility = (isBottom)? View.VISIBLE : View.GONE;
		frame_shadow_bottom.setVisibility(visibility);
	}

	private int getColor(int id) {
		return res == null ? -1 : res.getColor(id);
	}

	//リスナーインターフェース
	public interface OnQuakeListClickListener {
		void onClicked(String quakeId);
	}
}
