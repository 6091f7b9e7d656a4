/*
 * A RelativeLayout that fills labelled text views with the fields of one TyphoonDetailData. init
 * must run before setValue, because it looks up the text views. setCompactMode hides the location
 * frame and the views in goneResIdList and restyles the date as a header. The movement-direction
 * text is resized after layout so it fits the width of its view.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.loader.data.TyphoonDetailData;

public class TyphoonDetailView extends RelativeLayout {

	private TextView text_date;
	private TextView text_location;      //マリアナ付近
	private TextView text_latlon;        //22.3/125.6
	private TextView typhoon_size;       //大型(184㎞)
	private TextView typhoon_strength;   //非常に強い
	private TextView typhoon_pressure;   //915hPa
	private TextView typhoon_maxwind;    //50m/s
	private TextView typhoon_windgust;   //60m/s
	private TextView typhoon_direction;  //北西 16km/h

	/**
	 * Pixel text size captured on the first refitText; -1 means not yet captured, and later fits
	 * never exceed it.
	 */
	private int originalSize = -1;

	public TyphoonDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		findView();
	}

	/**
	 * Views hidden by setCompactMode in addition to frame_location.
	 */
	private int[] goneResIdList = {
		R.id.line1,
		R.id.typhoon_size,
		R.id.typhoon_size_title,
		R.id.line2,
		R.id.line5,
		R.id.typhoon_windgust,
		R.id.typhoon_windgust_title
	};

	public void setCompactMode() {
		findViewById(R.id.frame_location).setVisibility(GONE);
		for (int i = 0; i < goneResIdList.length; i++) {
			findViewById(goneResIdList[i]).setVisibility(GONE);
		}
		// Looked up here as well, so compact mode works even if init has not run.
		text_date = (TextView)findViewById(R.id.text_date);
		text_date.setBackgroundColor(getResources().getColor(R.color.card_content_base));
		text_date.setTextColor(0xFF000000);
		text_date.setGravity(Gravity.CENTER_VERTICAL);
		text_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp25));
	}

	/**
	 * Requires text_date to have been found by init or setCompactMode.
	 */
	public void forceSetColor() {
		text_date.setBackgroundColor(getResources().getColor(R.color.typhoon_location_bg));
	}

	private void findView() {
		text_date = (TextView)findViewById(R.id.text_date);
		text_location = (TextView)findViewById(R.id.text_location);
		text_latlon = (TextView)findViewById(R.id.text_latlon);
		typhoon_size = (TextView)findViewById(R.id.typhoon_size);
		typhoon_strength = (TextView)findViewById(R.id.typhoon_strength);
		typhoon_pressure = (TextView)findViewById(R.id.typhoon_pressure);
		typhoon_maxwind = (TextView)findViewById(R.id.typhoon_maxwind);
		typhoon_windgust = (TextView)findViewById(R.id.typhoon_windgust);
		typhoon_direction = (TextView)findViewById(R.id.typhoon_direction);
	}

	public void setValue(TyphoonDetailData data) {
		text_date.setText(data.getDate());
		text_location.setText(data.getLocation());
		// Latitude and longitude are joined by a slash, e.g. 22.3 and 125.6 give 22.3/125.6.
		text_latlon.setText(String.format("%s/%s", data.getLatitude(), data.getLongitude()));
		typhoon_size.setText(data.getSize());
		typhoon_strength.setText(data.getStrength());
		typhoon_pressure.setText(data.getPressure());
		typhoon_maxwind.setText(data.getMaxwind());
		typhoon_windgust.setText(data.getWindgust());
		setDirection(data.getDirection());
	}

	/**
	 * Spaces are removed first, e.g. 北西 16km/h becomes 北西16km/h; the refit is posted so the view
	 * has its laid-out width when measured.
	 */
	private void setDirection(String direction) {
		if (direction != null) {
			direction = direction.replace(" ", "");
		}
		typhoon_direction.setText(direction);
		typhoon_direction.post(new Runnable() {
			@Override
			public void run() {
				refitText();
			}
		});
	}

	/**
	 * Grows the size 1 px at a time from 12 sp until the text reaches 90% of the view width, then
	 * uses the size before that, capped at originalSize. For a 200 px view the target is 180 px;
	 * if 31 px first reaches it, 30 px is used, or 28 if originalSize is 28. The loop runs at most
	 * 10000 steps.
	 */
	private void refitText() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		int adjustedItemWidth = (int) (typhoon_direction.getWidth() * 0.9f);

		if (originalSize == -1) {
			originalSize = (int)typhoon_direction.getTextSize();
		}

		typhoon_direction.setTextSize(12);
		float defalutTextSize = typhoon_direction.getTextSize();
		int infinity = 10000;
		for (int loop = 0; loop < infinity; loop++) {
			p.setTextSize(defalutTextSize);
			float textWidth = p.measureText(typhoon_direction.getText().toString());
			if (adjustedItemWidth <= textWidth) {
				break;
			}
			defalutTextSize = defalutTextSize + 1;
		}

		float lastTextSize = defalutTextSize - 1;
		if (lastTextSize > originalSize) {
			lastTextSize = originalSize;
		}
		typhoon_direction.setTextSize(TypedValue.COMPLEX_UNIT_PX, lastTextSize);
		typhoon_direction.setGravity(Gravity.RIGHT);
	}
}
