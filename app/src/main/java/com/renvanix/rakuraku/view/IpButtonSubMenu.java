/*
 * Makes a setting row that opens a submenu. Along with the base label it shows a second TextView
 * with the id label2 and an arrow ImageView with the id arrow. pressed turns the second label
 * white and shows the arrow_on image while the row is held, and black with arrow_off when it is
 * released. setEnabled turns them gray with the disabled arrow, or black with arrow_off.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.rakuraku.R;

public class IpButtonSubMenu extends IpButtonBase{
	
	private TextView label2		= null;
	private ImageView arrow		= null;
	
	//===========================================================================
	// 公開メソッド群
	//===========================================================================	
	public IpButtonSubMenu(Context context, AttributeSet attrs) {
		super(context, attrs);		

	}
	
	public void init(IPB_TYPE type,String labelStr, String label2Str){
		super.init(type, labelStr);
		find();
		
		// Runs after find, otherwise label2 would still be null and the text would not be set.
		setLabel2(label2Str);
	}
	
	private void find(){
		label2 = (TextView) findViewById(R.id.label2);
		arrow = (ImageView) findViewById(R.id.arrow);
	}
	
	public void setLabel2(String label_str){
		if(label2 != null){
			label2.setText(label_str);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		
		if(label2 != null){
			// Uses black rather than the base label's navy when enabled.
			label2.setTextColor(enabled ? Color.BLACK : res.getColor(R.color.lightgray2));
		}
		if(arrow != null){
			arrow.setImageResource(enabled ? R.drawable.setting_arrow_off : R.drawable.setting_arrow_disable);
		}
	}
	
	//===========================================================================
	// protected method group
	//===========================================================================
	@Override
	void pressed(boolean select){
		// Runs before the base's myPressed on each press and release, so both labels and the arrow
		// change together.
		if(label2 != null){
			label2.setTextColor(select ? Color.WHITE : Color.BLACK);
		}
		if(arrow != null){
			arrow.setImageResource(select ? R.drawable.setting_arrow_on : R.drawable.setting_arrow_off);
		}
	}
	
	public void showArrow(boolean isShow){
		if(arrow != null){
			// GONE removes the arrow from the layout entirely, instead of just hiding it.
			arrow.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
}
