/*
 * Shows one hourly forecast row and switches it between three frames: weather, temperature and
 * wind. After inflation, initPinpointListLine looks up the child views, and the text setters do
 * nothing until it has run. setWx decides whether the weather code is known. setDispMode then
 * shows the frame for the requested mode. On a real change it fades the old frame out and slides
 * the new one in after a delay that grows with the row index; otherwise it switches at once.
 */
package com.renvanix.rakuraku.pinpoint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.common.TelopResource;

public class PinpointListLine extends RelativeLayout {

	// 与えられた引数でどう見えるかを管理するステータス
	public static enum PP_DISPMODE {WX, TMP, WND};

	private RelativeLayout	root;
	private ImageView		telop;
	private TextView		text_date;
	private TextView		text_wx;
	private TextView		text_prec;
	private TextView		text_precunit;
	private TextView		text_time;
	private TextView		text_temp;
	private TextView		text_wnddir;
	private TextView		text_wndspd;
	private View			frame_wx;
	private View			frame_temp;
	private View			frame_wind;
	private View			shadow_bottom;

	private TelopResource	telopResource;
	/**
	 * Starts as WND, so a row's first setDispMode with WX or TMP counts as a change and animates.
	 */
	private PP_DISPMODE		currentDispMode		= PP_DISPMODE.WND;
	private String[]		winddir_16			= null;
	/**
	 * Set by setWx when the weather code has no pinpoint entry. Such rows keep every frame hidden
	 * and only record the mode.
	 */
	private boolean			nodata				= false;
	/**
	 * Milliseconds of start delay per row index in the staggered fade-in.
	 */
	private int				stride				= 80;
	private final int		VISI				= View.VISIBLE;
	private final int		INVI				= View.INVISIBLE;
	private final int		GONE				= View.GONE;
	private final int 		FADE_DURATION		= 300;


	public PinpointListLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		telopResource = TelopResource.getInstance();
		init(context);
	}


	public void initPinpointListLine() {
		root		= (RelativeLayout)findViewById(R.id.root);
		telop		= (ImageView)findViewById(R.id.telop);
		text_date	= (TextView)findViewById(R.id.text_date);
		text_wx		= (TextView)findViewById(R.id.text_wx);
		text_prec	= (TextView)findViewById(R.id.text_prec);
		text_precunit	= (TextView)findViewById(R.id.text_precunit);
		text_time	= (TextView)findViewById(R.id.text_time);
		text_temp	= (TextView)findViewById(R.id.text_temp);
		text_wnddir	= (TextView)findViewById(R.id.text_wnddir);
		text_wndspd	= (TextView)findViewById(R.id.text_wndspd);
		frame_wx	= findViewById(R.id.frame_wx);
		frame_temp	= findViewById(R.id.frame_temp);
		frame_wind	= findViewById(R.id.frame_wind);
		shadow_bottom	= findViewById(R.id.shadow_bottom);

		text_date.setVisibility(GONE);
		frame_wx.setVisibility(GONE);
		frame_temp.setVisibility(GONE);
		// The wind frame is INVISIBLE, not GONE. startAnimFade skips the fade-out for a view in
		// that state.
		frame_wind.setVisibility(INVI);
	}


	// --------------------------------------------------------------------------------
	// initPinpointListLineで初期化したデータを合わせこむ
	// --------------------------------------------------------------------------------

	public void setTime(final String arg) {
		if(text_time == null) return;
		text_time.setText(arg);
	}

	public void setDate(final String arg) {
		if(text_date == null) return;
		text_date.setText(arg + "日");
		text_date.setVisibility((arg != null) ? View.VISIBLE : View.GONE);
	}

	public void setWx(final String wxInt, final String wxStr) {
		if(text_wx == null || telop == null || root == null) return;
		nodata = !telopResource.containsKeyPinpoint(wxInt);
		// 8 and 0 are View.GONE and View.VISIBLE. For a known code all three frames are shown
		// here, and setDispMode then hides the two not selected; for an unknown code all stay
		// hidden.
		frame_wx.setVisibility(nodata ? 8 : 0);
		frame_temp.setVisibility(nodata ? GONE : VISI);
		frame_wind.setVisibility(nodata ? GONE : VISI);
		text_wx.setText(wxStr);
		telop.setImageResource(telopResource.getPinpointRes(wxInt));
		root.setBackgroundResource(telopResource.getPinpointBg(wxInt));
	}

	public void setPrec(final String arg) {
		if(text_prec == null) return;
		text_prec.setText(arg);
		// The amount and its unit are both hidden for null, empty or "0".
		boolean flg = arg != null && !arg.equals("") && !arg.equals("0");
		text_prec.setVisibility(flg ? View.VISIBLE : View.GONE);
		text_precunit.setVisibility(flg ? View.VISIBLE : View.GONE);
	}

	public void setTemp(final String arg) {
		if(text_temp == null) return;
		text_temp.setText(arg);
	}

	public void setWnddir(final String arg) {
		if(text_wnddir == null) return;
		text_wnddir.setText(getWinddir16(arg));
	}

	public void setWndspd(final String arg) {
		if(text_wndspd == null) return;
		text_wndspd.setText(arg);
	}

	public void setShadow(final boolean flg) {
		shadow_bottom.setVisibility((flg ? VISI : GONE));
	}

	// 与えられた引数でどう見えるかを切り替える
	public void setDispMode(PP_DISPMODE mode, int id, boolean forceCnacel) {
		// With no data only the mode is recorded. The frames stay as setWx left them.
		if (nodata) {
			currentDispMode = mode;
			return ;
		}

		// An animation runs only when the mode really changes and cancelling is off. Otherwise the
		// else branch sets each frame's visibility directly.
		if (currentDispMode != mode && ! forceCnacel) {
			PP_DISPMODE prev = currentDispMode;
			currentDispMode  = mode;
			// animView becomes the frame of the previous mode, which is the one faded out.
			View animView = frame_wind;
			if		(prev == PP_DISPMODE.WX)	animView = frame_wx;
			else if	(prev == PP_DISPMODE.TMP)	animView = frame_temp;
			else if	(prev == PP_DISPMODE.WND)	animView = frame_wind;

			// 天気の時
			if (mode == PP_DISPMODE.WX) {
				startAnimFade(animView, frame_wx, id);
				// mode is WX in this branch, so both conditions are false and the other two frames
				// are set GONE.
				frame_temp.setVisibility((mode == PP_DISPMODE.TMP) ? VISI : GONE);
				frame_wind.setVisibility((mode == PP_DISPMODE.WND) ? VISI : GONE);					
			}
			else if (mode == PP_DISPMODE.TMP) {
				startAnimFade(animView, frame_temp, id);
				frame_wind.setVisibility((mode == PP_DISPMODE.WND) ? VISI : GONE);
				frame_wx.setVisibility(  (mode == PP_DISPMODE.WX)  ? VISI : GONE);
			}
			else if (mode == PP_DISPMODE.WND) {
				startAnimFade(animView, frame_wind, id);
				frame_temp.setVisibility((mode == PP_DISPMODE.TMP) ? VISI : GONE);
				frame_wx.setVisibility(  (mode == PP_DISPMODE.WX)  ? VISI : GONE);					
			}
		} else {
			frame_wx.setVisibility((mode == PP_DISPMODE.WX) ? VISI : GONE);
			frame_temp.setVisibility((mode == PP_DISPMODE.TMP) ? VISI : GONE);
			frame_wind.setVisibility((mode == PP_DISPMODE.WND) ? VISI : GONE);
		}
	}


	private void init(Context context) {
		if(context == null) return;
		getResourcesItem(context);
	}

	private void getResourcesItem(Context context) {
		try {
			// On failure winddir_16 stays null, and getWinddir16 then returns null for every
			// direction.
			winddir_16	= context.getResources().getStringArray(R.array.winddir_16);
		} catch(Exception e) {}
	}

	private String getWinddir16(String arg) {
		try {
			// The argument is an index into winddir_16. A null or non-numeric argument, an index
			// outside the array, or a missing array all return null. Example: "4" returns the
			// fifth entry.
			int num = Integer.valueOf(arg);
			return winddir_16[num];
		} catch(Exception e) {
			return null;
		}
	}

	// preViewはフェードアウト後にGONEにし、newViewをフェードインさせる
	private void startAnimFade(final View preView, final View newView, int id) {
		// フェードアウトは全て同時に変化する
		if (preView.getVisibility() != INVI) {
			// The frame is made visible first so it can show its fade-out even if it was GONE. The
			// listener sets it GONE when the 300 ms fade ends.
			preView.setVisibility(VISI);
			Animation animFadeOut = new ModAlphaAnim(
					1.0f, 0.0f, 0, FADE_DURATION,
					new ModAnimListener() {
						@Override
						public void onAnimationEnd(Animation anim) {
							preView.setVisibility(GONE);
						}
					});
			preView.startAnimation(animFadeOut);
		}
		// フェードインは行ごとに順に変化する
		newView.setVisibility(VISI);

		// 100px右からスライドさせる
		AnimationSet animFadeIn = new AnimationSet(true) {
			{
				addAnimation(new AlphaAnimation(0.0f, 1.0f));
				addAnimation(new TranslateAnimation(100.0f, 0.0f, 0.0f, 0.0f));
				// Example: row index 3 waits 3 × 80 = 240 ms, then fades in while sliding 100 px
				// from the right over 300 ms. Rows therefore appear one after another.
				setStartOffset(stride * id);
				setDuration(FADE_DURATION);
			}
		};
		newView.startAnimation(animFadeIn);
	}
}
