/*
 * Makes a setting row whose value is typed into a ModEditText with the id edittext. init runs the
 * base init, then finds the edit field, fills in text and hint when given, and wires the field so
 * a click opens the soft keyboard and its keyboard listener closes it. The isShowKeyboard flag
 * guards showKeyboard and hideKeyboard. When hideKeyboard runs after a show, it posts onFinished
 * with the current text. getEditText returns that text with every half-width and full-width space
 * removed.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;

public class IpButtonEditText extends IpButtonBase {
	
	/**
	 * A separate handler from the base class's private one. It delivers onFinished on the thread
	 * that built this view.
	 */
	private Handler			handler 	= null;
	private ModEditText 	modEdittext	= null;
	private InputMethodManager imm		= null;
	private boolean isShowKeyboard = false;
	
	private OnEditTextListener onEditTextListener = null;

	//===========================================================================
	// event
	//===========================================================================	
	public interface OnEditTextListener{
		void onFinished(String editStr);
	}
	
	//===========================================================================
	// 公開メソッド群
	//===========================================================================	
	public IpButtonEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		handler = new Handler();		
	}
	
	public boolean isShowKeyboard(){
		return isShowKeyboard;
	}
	
	public void setOnEditTextListener(OnEditTextListener listener){
		onEditTextListener = listener;
	}
	
	private boolean isString(String str){
		if(str == null){
			return false;
		}else{
			return str.length() > 0;
		}
	}
	
	public void init(IPB_TYPE type,String labelStr, String hintStr, String str){
		super.init(type, labelStr);
		modEdittext = (ModEditText) findViewById(R.id.edittext);
		// Empty or null strings are skipped, so the layout's own text and hint stay in place.
		if(isString(str)){
			setEditText(str);
		}
		if(isString(hintStr)){
			setHintText(hintStr);
		}
		if(modEdittext != null){
			modEdittext.setKeyboardListener(new ModEditText.KeyboardListener() {	
				@Override
				public void onClose(int code) { hideKeyboard();	}
			});
			modEdittext.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					showKeyboard();
				}
			});
			// The field starts without focus, so the keyboard only opens once the user clicks the
			// field.
			modEdittext.setFocus(false);
		}
		// With no label the base init has hidden the label, and the edit field is stretched to
		// fill the whole row.
		if(labelStr == null){
			modEdittext.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}		
	}
	
	public void setGravityLeft(){
		if(modEdittext != null){
			modEdittext.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
		}
	}
	
	public void setGravityRight(){
		if(modEdittext != null){
			modEdittext.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);
		}
	}

	public void setInputTypeMailAddress(){
		if(modEdittext != null){
			modEdittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
	}	
	
	public void setInputTypePassword(){
		if(modEdittext != null){
			modEdittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	
	public void setHint(String hint){
		if(modEdittext != null){
			modEdittext.setHint(hint);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		if(modEdittext == null)return;
		modEdittext.setTextColor(enabled ? Color.BLACK : res.getColor(R.color.lightgray2));
		modEdittext.setEnabled(enabled);
		// Disabling also drops focus, so a field the user can no longer edit is not left focused.
		if(!enabled){
			modEdittext.setFocus(false);
		}
	}
	
	public void setEditText(String str){
		if(modEdittext != null){
			modEdittext.setText(str);
		}
	}
	
	public void setHintText(String str){
		if(modEdittext != null){
			modEdittext.setHint(str);
		}
	}
	
	public String getEditText(){
		if(modEdittext == null){
			return null;
		}else{
			String str = modEdittext.getEditableText().toString();
			if(str.length() != 0){
				if(str.indexOf(" ") != -1 || str.indexOf("　") != -1){
					str = str.replaceAll(" ", "");
					str = str.replaceAll("　", "");
				}
			}
			return str;
		}
	}
	
	public void showKeyboard(){		
		if(imm == null)					return;
		if(modEdittext == null)			return;
		// The flag stops repeated clicks from refocusing the field and asking for the keyboard
		// again.
		if(isShowKeyboard)				return;
		isShowKeyboard = true;
		modEdittext.setFocus(true);
		// Places the cursor after the last character.
		modEdittext.setSelection(modEdittext.length());
		imm.showSoftInput(modEdittext, InputMethodManager.SHOW_FORCED);
	}
	
	public void hideKeyboard(){
		if(imm == null)					return;
		if(modEdittext == null)			return;
		// Runs only after a showKeyboard, so onFinished fires once for each time the keyboard was
		// opened.
		if(!isShowKeyboard)				return;
		isShowKeyboard = false;
		modEdittext.setFocus(false);
		imm.hideSoftInputFromWindow(modEdittext.getWindowToken(), 0);
		
		if(onEditTextListener!=null){
			handler.post(new Runnable() {
				
				@Override
				public void run() {

					// getEditText runs when the posted task executes, so it reads the text at that
					// moment, not the text at the time of the hide.
					onEditTextListener.onFinished(getEditText());
				}
			});
		}
	}
	
	/**
	 * Clears the flag and hides the keyboard even if it was not marked as shown, and never calls
	 * onFinished.
	 */
	public void forceHideKeyboard(){
		if(imm == null)					return;
		if(modEdittext == null)			return;
		isShowKeyboard = false;
		modEdittext.setFocus(false);
		imm.hideSoftInputFromWindow(modEdittext.getWindowToken(), 0);
	}
	
	//===========================================================================
	// protected method group
	//===========================================================================
	@Override
	void pressed(boolean select){
		//自分で処理するので、何もしない
	}
}
