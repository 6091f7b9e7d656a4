/*
 * Makes a setting row with an on/off switch. It hides the base label by passing null to the base
 * init and shows the text in its own ModTextView with the id modtext_label. The ToggleSlider is
 * looked up inside the toggle_frame view and set up with the starting flag and change callback.
 * setScrollPosition, turnOff and adjust pass straight through to the slider.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvanix.rakuraku.R;

public class IpButtonToggle extends IpButtonBase{
	private ModTextView	modtext_label = null;
	private ToggleSlider	toggleSlider = null;
	
	public IpButtonToggle(Context context, AttributeSet attrs) {
		super(context, attrs);		

	}
	
	public void init(IPB_TYPE type,String labelStr, boolean flag, ToggleSlider.OnChangedListener callback){
		// With a null label, the base setLabel hides the base label with INVISIBLE.
		super.init(type, null);
		find();
		if(modtext_label != null){
			modtext_label.setText(labelStr);
		}
		if(toggleSlider != null){
			toggleSlider.init(flag, callback);
		}
	}
	
	private void find(){
		modtext_label	= (ModTextView) findViewById(R.id.modtext_label);
		View vg = findViewById(R.id.toggle_frame);
		// The slider is looked up inside the toggle_frame view rather than the whole row.
		toggleSlider	= (ToggleSlider) vg.findViewById(R.id.toggle_slider);
	}
	
	public void setScrollPosition(){
		if(toggleSlider != null){
			toggleSlider.setScrollPosition();
		}
	}
	
	public void turnOff(){
		if(toggleSlider != null){
			toggleSlider.turnOff();
		}
	}
	
	public void adjust() {
		if(toggleSlider != null){
			toggleSlider.adjust();
		}
	}

	//===========================================================================
	// protected method group
	//===========================================================================
	@Override
	void pressed(boolean select){
		//自分で処理するので、何もしない
	}
	
}
