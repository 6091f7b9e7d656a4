/*
 * Provides the shared base for setting rows built on a RelativeLayout whose layout holds a
 * TextView with the id label. init stores the row type, finds the label, applies the off
 * background for that type and sets the label text. For MIDDLE and BOTTOM rows it also sets a
 * negative top margin. setIpButtonClickListener adds a touch listener that calls the subclass's
 * pressed and then the private myPressed on press and release. It also adds a click listener that
 * posts onClicked through a Handler, but only while the row is enabled. Subclasses add their own
 * child views and override setEnabled and pressed.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;

import java.util.HashMap;

public abstract class IpButtonBase extends RelativeLayout {
	protected Resources res = null;
	protected IPB_TYPE ipbType = IPB_TYPE.SINGLE_LINE;
	private TextView label = null;
	/**
	 * Kept in step with View's enabled state by setEnabled and checked in the click listener, so a
	 * disabled row ignores clicks.
	 */
	private boolean isEnabled = true;
	
	private IpButtonClickListener ipButtonClickListener = null;
	/**
	 * Created on the thread that builds the view, so onClicked runs later on that thread's looper
	 * rather than inside the click dispatch.
	 */
	private Handler handler = new Handler(); 

	//===========================================================================
	// event
	//===========================================================================
	public interface IpButtonClickListener{		
		void onClicked();
	}

	//===========================================================================
	// 公開メソッド群
	//===========================================================================	
	public IpButtonBase(Context context, AttributeSet attrs) {
		super(context, attrs);		
		res = context.getResources();
	}
	
	@Override
	public boolean isEnabled(){
		return isEnabled;
	}
	
	public void setIpButtonClickListener(IpButtonClickListener listener){
		ipButtonClickListener = listener;
		
		// A null listener clears both the click and the touch listener, so a row without a
		// listener shows no press feedback.
		setOnClickListener((ipButtonClickListener == null) ? null : new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(!isEnabled)return;				
				if(ipButtonClickListener != null){
					handler.post(new Runnable(){
						@Override
						public void run(){
							ipButtonClickListener.onClicked();
						}
					});
				}
			}
		});
		
		setOnTouchListener((ipButtonClickListener != null) ? new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:			// ボタンタッチ
						pressed(true);
						myPressed(true);
						break;

					case MotionEvent.ACTION_UP:				// ボタン開放
					case MotionEvent.ACTION_CANCEL:			// キャンセルへ
						pressed(false);
						myPressed(false);
						break;

					default:
						break;
					}
					// Returning false keeps the event unconsumed, so the click listener still
					// receives the tap.
					return false;}
			}
		: null);
		
	}	
	
	public void init(IPB_TYPE type,String labelStr){
		this.ipbType = type;
		// The label has to be found before setLabel, otherwise setLabel sees null and does
		// nothing.
		find();
		setBackgroundResourceOff();	//初期選択を設定
		setLabel(labelStr);
		setOffset(type);
	}
	
	public void resetButtonType(IPB_TYPE type){
		this.ipbType = type;
		setBackgroundResourceOff();	//初期選択を設定
		setOffset(type);
	}
	
	private void find(){
		label = (TextView) findViewById(R.id.label);		
	}
	
	protected void setLabel(String label_str){
		if(label != null){
			label.setText(label_str);
			// A null label hides the text view with INVISIBLE, so it still takes up its space in
			// the layout.
			label.setVisibility(label_str == null ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public void setLabelWidth(int wd){
		if(label != null){
			label.setWidth(wd);
		}
	}
	
	public int getLabelWidth(){
		if(label != null){
			return label.getWidth();
		}
		return 0;
	}
	
	public enum IPB_TYPE{
		SINGLE_LINE,
		TOP,
		MIDDLE,
		BOTTOM
	}
	
	/**
	 * Maps every IPB_TYPE value to its background drawable for the released state. The lookup
	 * falls back to the single-line drawable only when ipbType is null.
	 */
	private static final HashMap<IPB_TYPE, Integer> btnResOff = new
			HashMap<IPB_TYPE, Integer>(){
        private static final long serialVersionUID = 1L;
        {
            put(IPB_TYPE.SINGLE_LINE, R.drawable.ip_button_singleline_off);
            put(IPB_TYPE.TOP,         R.drawable.ip_button_top_off);
            put(IPB_TYPE.MIDDLE,      R.drawable.ip_button_mid_off);
            put(IPB_TYPE.BOTTOM,      R.drawable.ip_button_btm_off);
        }
    };

    private static final HashMap<IPB_TYPE, Integer> btnResOn = new
    		HashMap<IPB_TYPE, Integer>(){
        private static final long serialVersionUID = 1L;
        {
            put(IPB_TYPE.SINGLE_LINE, R.drawable.ip_button_singleline_on);
            put(IPB_TYPE.TOP,         R.drawable.ip_button_top_on);
            put(IPB_TYPE.MIDDLE,      R.drawable.ip_button_mid_on);
            put(IPB_TYPE.BOTTOM,      R.drawable.ip_button_btm_on);
        }
    };

	/**
	 * SINGLE_LINE and TOP keep their layout params. MIDDLE and BOTTOM rows get the fixed row
	 * height and a top margin of minus two stroke widths, so they overlap the row above. For
	 * example, a stroke of 2 px gives a margin of -4 px. The LinearLayout params assume the parent
	 * is a LinearLayout.
	 */
	private void setOffset(IPB_TYPE type){
		if(type == IPB_TYPE.SINGLE_LINE || type == IPB_TYPE.TOP){
			return;
		}

		int height = this.getDimen(R.dimen.ip_button_height);
		final LinearLayout.LayoutParams params
				= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height){{
					topMargin = getDimen(R.dimen.ip_button_stroke)*-2;
				}};
		setLayoutParams(params);
	}
	
	private int getDimen(int resId){
		if(res == null){
			// Without resources every dimension comes back as 0, which would give a zero height
			// and a zero margin.
			return 0;
		}		
		return res.getDimensionPixelSize(resId);
	}
	
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		isEnabled = enabled;
		if(label != null){
			label.setTextColor(enabled ? res.getColor(R.color.navy) : res.getColor(R.color.lightgray2));
		}		
	}
	
	//===========================================================================
	// protected method group
	//===========================================================================	
	abstract void pressed(boolean select);
	
	//===========================================================================
	// private method group
	//===========================================================================
	private void myPressed(boolean select){
		// On press the label turns white and the pressed background is shown. On release the label
		// goes back to navy and the released background returns.
		if(res == null)return;
		if(label != null){
			label.setTextColor(select ? Color.WHITE : res.getColor(R.color.navy));
		}
		if(select){
			setBackgroundResourceOn();
		}else{
			setBackgroundResourceOff();
		}
	}
	
	private void setBackgroundResourceOff(){
		if(btnResOff.containsKey(ipbType)) {
			setBackgroundResource(btnResOff.get(ipbType));
		}else{
			setBackgroundResource(R.drawable.ip_button_singleline_off);
		}
	}
	
	private void setBackgroundResourceOn(){
		if(btnResOn.containsKey(ipbType)) {
			setBackgroundResource(btnResOn.get(ipbType));
		}else{
			setBackgroundResource(R.drawable.ip_button_singleline_on);
		}
	}

}
