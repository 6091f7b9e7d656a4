/*
 * A tappable item for one quake or tsunami type. initButtonQuakeTsunami binds the view to a
 * QtBtnType once, finds the icon and label children, sets the label text, starts the item disabled
 * and fades it in. setEnabled then picks the icon, text colour and background from that type's
 * buttonInfo entry. When enabling, it installs a click listener whose callback posts the listener
 * call through the Handler created in init. The Handler also serves as the initialized flag, so no
 * callback is posted before init.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.util.UtilTouch;

import java.util.HashMap;

public class ButtonQuakeTsunami extends RelativeLayout{
	
	public enum QtBtnType{
		TSUNAMI_01,
		TSUNAMI_02,
		TSUNAMI_03,
		TSUNAMI_04,
		QUAKE_01
	}

	/**
	 * Resources for one type: the normal icon, the disabled icon and the label string.
	 */
	class QtButtonInfo{
		public final int imageResId;
		public final int imageResIdOff;
		public final int labalResId;
		private QtButtonInfo(final int imageResId, final int imageResIdOff, final int labalResId){
			this.imageResId = imageResId;
			this.imageResIdOff = imageResIdOff;
			this.labalResId = labalResId;
		}
	}
	
	private QtBtnType buttonType = QtBtnType.QUAKE_01;
	private ImageView qt_icon = null;
	private ModTextView qt_label = null;
	
	public interface OnQuakeTsunamiClickListener{
		void onClicked(QtBtnType type);
	}
	
	/**
	 * When true, setEnabled uses drawable backgrounds; otherwise it uses plain colour backgrounds.
	 */
	private boolean isBottom = false;
	private Handler handler = null;
	private Resources res = null;
	private OnQuakeTsunamiClickListener onQuakeTsunamiClickListener = null;

	/** ボタンごとの情報(各リスト対応) */
	private HashMap<QtBtnType, QtButtonInfo> buttonInfo = new HashMap<QtBtnType, QtButtonInfo>(){
		private static final long serialVersionUID = 1L;

		{
			put(QtBtnType.TSUNAMI_01, new QtButtonInfo(R.drawable.tsunami_icon01, R.drawable.tsunami_icon01_disable, R.string.button_tsunami_label01));
			put(QtBtnType.TSUNAMI_02, new QtButtonInfo(R.drawable.tsunami_icon02, R.drawable.tsunami_icon02_disable, R.string.button_tsunami_label02));
			put(QtBtnType.TSUNAMI_03, new QtButtonInfo(R.drawable.tsunami_icon03, R.drawable.tsunami_icon03_disable, R.string.button_tsunami_label03));
			put(QtBtnType.TSUNAMI_04, new QtButtonInfo(R.drawable.tsunami_icon04, R.drawable.tsunami_icon04_disable, R.string.button_tsunami_label04));
			put(QtBtnType.QUAKE_01, new QtButtonInfo(R.drawable.quake_icon, -1,  R.string.button_quake_label01));
		}
	};

	public ButtonQuakeTsunami(Context context, AttributeSet attrs) {
		super(context, attrs);
		res = context.getResources();
	}
	
	private int getColor(int id){
		// Falls back to white when the constructor captured no Resources.
		if (res == null)	return Color.WHITE;
		
		return res.getColor(id);
	}

	public void initButtonQuakeTsunami(QtBtnType type, boolean isBottom, OnQuakeTsunamiClickListener listener ){
		// Only the first successful call takes effect; a later call, or one whose type is missing
		// from buttonInfo, returns without changing anything.
		if (handler != null)	return;
		if (!buttonInfo.containsKey(type))	return;
		
		handler = new Handler();
		buttonType = type;
		this.isBottom = isBottom;
		onQuakeTsunamiClickListener = listener;
		
		qt_icon		= (ImageView)findViewById(R.id.qt_icon);
		qt_label	= (ModTextView)findViewById(R.id.qt_label);
		
		final QtButtonInfo info = buttonInfo.get(type);
		qt_label.setText(info.labalResId);

		// Starts disabled, so the caller must call setEnabled(true) to make the item respond to
		// taps.
		setEnabled(false);
		show();
	}
	
	public void show(){
		// Fades in over 500 ms only when the view is not already visible, so repeated calls don't
		// restart the animation.
		if (getVisibility() != View.VISIBLE){
			setVisibility(View.VISIBLE);
			startAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, 500));
		}
	}
	
	private void callback(){
		if (handler == null || onQuakeTsunamiClickListener == null)	return;
		
		// Posting runs the listener on a later pass of the Handler's looper instead of inside the
		// click dispatch.
		handler.post(new Runnable(){

			@Override
			public void run() {
				onQuakeTsunamiClickListener.onClicked(buttonType);
			}
			
		});
	}
	
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		// Before init the child views are unknown, so only the base enabled state changes.
		if (qt_icon == null || qt_label == null)	return;
		
		final QtButtonInfo info = buttonInfo.get(buttonType);

		int id = (enabled)?info.imageResId:info.imageResIdOff;
		int color = getColor((enabled)?R.color.text_blue:R.color.text_tsunami_disable);
		
		qt_icon.setImageResource(id);
		qt_label.setTextColor(color);
		
		if (enabled){
			// UtilTouch receives two backgrounds for the enabled state, white and light gray,
			// either as drawables or as colours depending on isBottom.
			if (isBottom)	UtilTouch.changeBackground(this, R.drawable.rc_bl_br_10dp_white_solid, R.drawable.rc_bl_br_10dp_lightgray2_solid);
			else			UtilTouch.changeBackgroundColor(this, Color.WHITE, getColor(R.color.lightgray2));
			
			this.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callback();					
				}
			});
			
		}else{
			if (isBottom)	this.setBackgroundResource(R.drawable.rc_bl_br_10dp_white_solid);
			else			this.setBackgroundColor(Color.WHITE);
			
		}
	}
	
	public boolean isInitialized(){
		return (handler != null);
	}

}
