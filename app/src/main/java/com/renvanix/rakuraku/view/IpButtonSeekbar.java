/*
 * Makes a setting row with a SeekBar found by the id seekbar. init runs the base init, then sets
 * the bar's max, progress and change listener. setEnabled also enables or disables the bar.
 * getProgress returns 0 when the layout has no bar.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.renvanix.rakuraku.R;

public class IpButtonSeekbar extends IpButtonBase {
	
	private SeekBar seekbar = null;
	
	//===========================================================================
	// 公開メソッド群
	//===========================================================================	
	public IpButtonSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public void init(IPB_TYPE type,String labelStr, int progress, int max, OnSeekBarChangeListener listner){
		super.init(type, labelStr);
		find();
		initSeekbar(progress, max, listner);
	}
	
	private void find(){
		seekbar = (SeekBar)findViewById(R.id.seekbar);		
	}
	
	private void initSeekbar(int progress, int max, OnSeekBarChangeListener listener){
		if(seekbar == null){
			return;
		}	
		// max is set before progress because SeekBar clamps progress to the current max. For
		// example, a progress of 150 set first would be cut to 100 under the default max.
		seekbar.setMax(max);
		seekbar.setProgress(progress);
		seekbar.setOnSeekBarChangeListener(listener);
	}
	
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		if(seekbar != null){
			seekbar.setEnabled(enabled);
		}
	}
	
	/**
	 * Reads the bar's current value directly, so it matches what the user has dragged to.
	 */
	public int getProgress(){
		if(seekbar != null){
			return seekbar.getProgress();
		}
		return 0;
	}
	//===========================================================================
	// protected method group
	//===========================================================================
	@Override
	void pressed(boolean select){
		//自分で処理するので、何もしない
	}
}
