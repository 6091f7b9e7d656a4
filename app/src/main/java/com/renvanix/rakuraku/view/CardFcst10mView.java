/*
 * A row of three slots, each with an image and a time label, plus one shared arrow image.
 * initCardFcst10mView finds the children, hides them and sizes the slots from the given width;
 * setTime and setTelop then fill a slot by index and reveal it. initCardFcst10mView must run
 * first, because the setters and reset use the arrays it fills.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;

public class CardFcst10mView extends RelativeLayout{

	private static final int[] image_telop_id =	{
		R.id.image_telop01,
		R.id.image_telop02,
		R.id.image_telop03,
	};

	private static final int[] text_time_id =	{
		R.id.text_time01,
		R.id.text_time02,
		R.id.text_time03
	};

	private ImageView image_arrow =	null;
	private ImageView[] image_telop =	new ImageView[3];
	private TextView[] text_time =	new TextView[3];

	public CardFcst10mView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardFcst10mView(Context context) {
		super(context);
	}

	public void initCardFcst10mView(int width){
		find();
		adjust(width);
	}

	public void setTime(int index, String timeStr){
		// Indexes outside 0 to 2 are ignored, and setting any time also reveals the shared arrow.
		if (index < 0 || text_time.length <= index)	return;

		text_time[index].setText(timeStr);
		text_time[index].setVisibility(View.VISIBLE);
		image_arrow.setVisibility(View.VISIBLE);
	}

	public void setTelop(int index, int resId){
		if (index < 0 || image_telop.length <= index)	return;

		image_telop[index].setImageResource(resId);
		image_telop[index].setVisibility(View.VISIBLE);
	}

	private void find(){
		image_arrow		= (ImageView)findViewById(R.id.image_arrow);
		image_arrow.setVisibility(View.INVISIBLE);

		for(int cnt = 0; cnt < image_telop_id.length; cnt++){
			image_telop[cnt]	= (ImageView)findViewById(image_telop_id[cnt]);
			image_telop[cnt].setVisibility(View.INVISIBLE);
		}

		for(int cnt = 0; cnt < text_time_id.length; cnt++){
			text_time[cnt]	= (TextView)findViewById(text_time_id[cnt]);
			text_time[cnt].setVisibility(View.INVISIBLE);
			// Hidden labels hold the default string until setTime replaces it.
			text_time[cnt].setText(R.string.default_string);
		}

	}

	public void reset(){
		image_arrow.setVisibility(View.INVISIBLE);

		for(int cnt = 0; cnt < image_telop_id.length; cnt++)
			image_telop[cnt].setVisibility(View.INVISIBLE);

		for(int cnt = 0; cnt < text_time_id.length; cnt++){
			text_time[cnt].setVisibility(View.INVISIBLE);
			text_time[cnt].setText(R.string.default_string);
		}
	}

	/**
	 * Slot 0 aligns left, slot 1 centres and slot 2 aligns right; any other index gets a size
	 * only.
	 */
	private RelativeLayout.LayoutParams createLayoutParams(final int index,
			final int width, final int height){
		RelativeLayout.LayoutParams params = new LayoutParams(
				width,
				height);

		if(index == 0)	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		else if(index == 1)	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		else if(index == 2)	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		return	params;
	}

	private void adjust(int width){
		// Each slot gets a third of the width, and the image height is that third times the ratio,
		// truncated; for example, a width of 900 gives 300 per slot and a height of (int)194.1 =
		// 194.
		final float hightRatio =	0.64705884f;
		width	= width/3;
		int hight =	(int)(hightRatio * (float)width);

		for(int cnt = 0; cnt < image_telop.length; cnt++)
			image_telop[cnt].setLayoutParams(
					createLayoutParams(
							cnt,
							width,
							hight));

		// Labels use the same slot width and placement as the images but size their height to
		// their content.
		for(int cnt = 0; cnt < text_time.length; cnt++)
			text_time[cnt].setLayoutParams(
					createLayoutParams(
							cnt,
							width,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
	}
}
