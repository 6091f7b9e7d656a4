/*
 * Builds one row of the marine forecast list, showing the hour, an optional date, weather,
 * precipitation, temperature, wind and wave values, and switching between weather, temperature,
 * wind and wave frames with fade and slide animations. The constructor only loads the 16-point
 * direction table. The adapters then call the public init() to bind the child views and hide every
 * frame before calling any setter. setWx decides the nodata flag, which setDispMode and
 * setDispModeWave read, so setWx must run first on each binding. Numeric inputs outside the range
 * constants are shown as DEF_STR instead of their value.
 */
package com.renvanix.rakuraku.marine;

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
import com.renvanix.rakuraku.view.ModRelativeLayout;

/**
 * 船舶　波予報一覧の行
 */
public class MarineTodayLine extends ModRelativeLayout {

	/**
	 * 天気のDispMode
	 */
	public enum MarineDispMode {
		/**
		 * setDispMode has branches only for WX, TEMP and WIND; the wave frame is shown through
		 * setDispModeWave instead.
		 */
		WAVE, WIND, WX, TEMP,
	}

	/**	・気温最大値 */
	private static final int TEMP_MAX = 99;
	/**	・気温最小値 */
	private static final int TEMP_MIN = -99;
	/**	・降水量最大値 */
	private static final int PREC_MAX = 998;
	/**	・降水量最小値 */
	private static final int PREC_MIN = 0;
	/** 風速最大値*/
	private static final int WIND_SPD_MAX = 99;
	/** 風速最小値*/
	private static final int WIND_SPD_MIN = 0;
	/** 波高最大値*/
	private static final int WAVE_MAX = 9999;
	/** 波高最小値*/
	private static final int WAVE_MIN = 0;

	/**
	 * Length of the slide-in set built in startAnimFade, in milliseconds as Animation.setDuration
	 * takes it; the same value is passed to ModAlphaAnim for the fade-out.
	 */
	private final int FADE_DURATION = 300;

	/*	メンバ変数	*/
	/**	・TelopResource */
	private TelopResource tr = TelopResource.getInstance();

	/**	・rootレイアウト */
	private RelativeLayout root;
	/**	・Telop */
	private ImageView telop;
	/**	・日付 */
	private TextView text_date;
	/**	・天気 */
	private TextView text_wx;
	/**	・降水量 */
	private TextView text_prec;
	/**	・降水量単位 */
	private TextView text_precunit;
	/**	・時間 */
	private TextView text_time;
	/**	・気温 */
	private TextView text_temp;
	/**	・風向 */
	private TextView text_wnddir;
	/**	・風速 */
	private TextView text_wndspd;
	/**	・波浪画像アイコン */
	private ImageView image_wave_icon;
	/**	・波 */
	private TextView text_waveheight;
	/**	・波向 */
	private TextView text_wavedir;
	/**	・天気枠 */
	private View frame_wx;
	/**	・気温枠 */
	private View frame_temp;
	/**	・風枠 */
	private View frame_wind;
	/**	・波枠 */
	private View frame_wave;
	/**	・下影 */
	private View shadow_bottom;

	/**	・Displayモード */
	private MarineDispMode currentDispMode = MarineDispMode.TEMP;
	/** 角度___16 */
	private String[] winddir_16 = null;

	/**
	 * Set by setWx when the weather code has no pinpoint telop. While true, the weather,
	 * temperature and wind frames stay hidden, setDispMode only records the mode, and
	 * setDispModeWave hides the wave frame.
	 */
	private boolean nodata = false;

	/**
	 * Delay step per row for the fade-in: startAnimFade offsets by stride * getViewCnt, so the row
	 * with count 3 starts 240 later than the row with count 0, giving a cascade down the list.
	 */
	private int stride = 80;

	/*	コンストラクタ	*/
	/**
	 * コンストラクタ
	 * @param context
	 * @param attributes
	 */
	public MarineTodayLine(Context context, AttributeSet attributes) {

		super(context, attributes);
		// Only loads the direction table; child views are not found here but in the public init(),
		// which the adapters call right after inflating.
		init(context);
	}

	/*	メソッド	*/
	/**
	 * initメソッド
	 * @param なし
	 * @return なし
	 */
	public void init() {

		root			= (RelativeLayout)findViewById(R.id.root);
		telop			= (ImageView)findViewById(R.id.telop);
		text_date	= (TextView)findViewById(R.id.text_date);
		text_wx			= (TextView)findViewById(R.id.text_wx);
		text_prec		= (TextView)findViewById(R.id.text_prec);
		text_precunit	= (TextView)findViewById(R.id.text_precunit);
		text_time		= (TextView)findViewById(R.id.text_time);
		text_temp		= (TextView)findViewById(R.id.text_temp);
		text_wnddir		= (TextView)findViewById(R.id.text_wnddir);
		text_wndspd		= (TextView)findViewById(R.id.text_wndspd);
		image_wave_icon	= (ImageView)findViewById(R.id.image_wave_icon);
		text_waveheight	= (TextView)findViewById(R.id.text_waveheight);
		text_wavedir	= (TextView)findViewById(R.id.text_wavedir);
		frame_wx		= findViewById(R.id.frame_wx);
		frame_temp		= findViewById(R.id.frame_temp);
		frame_wind		= findViewById(R.id.frame_wind);
		frame_wave		= findViewById(R.id.frame_wave);
		shadow_bottom	= findViewById(R.id.shadow_bottom);

		// A freshly bound row starts with the date and all four frames hidden, so nothing shows
		// until setDate, setWx and a mode setter decide what is visible.
		text_date.setVisibility(View.GONE);
		frame_wx.setVisibility(View.GONE);
		frame_temp.setVisibility(View.GONE);
		frame_wind.setVisibility(View.GONE);
		frame_wave.setVisibility(View.GONE);
	}

	/**
	 * 時間の表示
	 * @param time 時間
	 */
	public void setTime(String time) {

		// Skipped if init() has not bound the view yet.
		if(null != text_time)
		{
			text_time.setText(time);
		}
	}

	/**
	 * 日付を設定する
	 * @param date
	 */
	public void setDate(String date) {

		if (null == text_date) {
			return;
		}

		// For example "15" becomes "15日". A null date still sets text, but the next line hides the
		// view, so the adapters' null date for rows that are not hour 0 shows nothing.
		text_date.setText(date + "日");
		text_date.setVisibility(date != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * 天気の表示
	 * @param wx_code
	 * @param wxstr
	 */
	public void setWx (String wx_code,String wxstr) {

		if(null == text_wx || null == telop || null == root) {
			return;
		}

		// Unknown codes set nodata and hide the three frames this row switches between; the wave
		// frame is left to setDispModeWave.
		nodata = !tr.containsKeyPinpoint(wx_code);
		frame_wx.setVisibility(nodata ? View.GONE : View.VISIBLE);
		frame_temp.setVisibility(nodata ? View.GONE : View.VISIBLE);
		frame_wind.setVisibility(nodata ? View.GONE : View.VISIBLE);

		text_wx.setText(wxstr);
		// The telop image and the whole row background are both chosen from the same weather code.
		telop.setImageResource(tr.getPinpointRes(wx_code));
		root.setBackgroundResource(tr.getPinpointBg(wx_code));
	}

	/**
	 * 降水量の表示
	 * @param prec
	 */
	public void setPrec (String prec) {

		int precState = convInt(prec);

		// Values below 0 or above 998 (for example 999) show the placeholder with the unit still
		// visible, and the method returns before the zero check below.
		if ( (PREC_MIN > precState) || (PREC_MAX < precState) ) {
			text_prec.setText(this.DEF_STR);
			text_prec.setVisibility(View.VISIBLE);
			text_precunit.setVisibility(View.VISIBLE);
			return;
		}

		if (null == text_prec) {
			return;
		}

		text_prec.setText(prec);

		// Null, empty and "0" hide both value and unit, so a dry hour shows no precipitation at
		// all rather than "0".
		boolean hasPrec = ( prec != null && !prec.equals("") && !prec.equals("0") ) ? true : false;

		text_prec.setVisibility( hasPrec ? View.VISIBLE : View.GONE );
		text_precunit.setVisibility( hasPrec ? View.VISIBLE : View.GONE );
	}

	/**
	 * 気温の表示
	 * @param temp
	 */
	public void setTemp(String temp) {

		if(null != text_temp)
		{
			int tempState = convInt(temp);
			// Only -99 through 99 is shown as given; for example "100" or "-100" shows the
			// placeholder.
			if ( (TEMP_MIN <= tempState) && (TEMP_MAX >= tempState) ) {
				text_temp.setText(temp);
			}
			else {
				text_temp.setText(this.DEF_STR);
			}
		}
	}

	/**
	 * 風向の表示
	 * @param wnddir
	 */
	public void setWnddir(String wnddir) {

		if ( null == text_wnddir ) {
			return;
		}

		// Non-empty values go through getWinddir16, which gives an empty string for code 0 or any
		// code it cannot index.
		text_wnddir.setText(isEmptyOrNodata(wnddir) ? this.DEF_STR : getWinddir16(wnddir));
	}

	/**
	 * Sets wave direction, wave height and wave icon. The direction int is turned into a string so
	 * it goes through the same empty check and 16-point lookup as wind direction. The height range
	 * check uses the int, while the string is what is displayed. For example, an int of 10000
	 * shows the placeholder whatever the string holds.
	 */
	public void setWaveParams(MarineNamiType type, int wavedir, String str_waveheight, int int_waveheight) {

		if ( null != text_wavedir) {
			String str_wavedir = String.valueOf(wavedir);
			text_wavedir.setText(isEmptyOrNodata(str_wavedir) ? this.DEF_STR : getWinddir16(str_wavedir));
		}

		if ( null != text_waveheight ) {
			if ( (WAVE_MIN <= int_waveheight) && (WAVE_MAX >= int_waveheight) ) {
				text_waveheight.setText(isEmptyOrNodata(str_waveheight) ? this.DEF_STR : str_waveheight);
			} else {
				text_waveheight.setText(this.DEF_STR);
			}
		}

		setWaveIcon(type);
	}

	private void setWaveIcon(MarineNamiType type) {

		// Starts at the small image, so a type that matches none of the three checks still gets
		// it. The checks run small, medium, large, and the first true one wins.
		int iconId = R.drawable.marine_nami_small;

		if( type.isKonami() ) {
			iconId = R.drawable.marine_nami_small;
		} else if( type.isChunami() ) {
			iconId = R.drawable.marine_nami_medium;
		} else if( type.isOnami() ) {
			iconId = R.drawable.marine_nami_large;
		}

		if(null != image_wave_icon) {
			image_wave_icon.setImageResource(iconId);
		}
	}

	/**
	 * 風速の表示
	 * @param wndspd
	 */
	public void setWndspd(String wndspd) {

		if(null != text_wndspd) {
			int wndspdState = convInt(wndspd);
			// Only 0 through 99 is shown as given; inside that range an empty or no-data string
			// still shows the placeholder.
			if ((WIND_SPD_MIN <= wndspdState) && (WIND_SPD_MAX >= wndspdState)) {
				text_wndspd.setText(isEmptyOrNodata(wndspd) ? this.DEF_STR : wndspd);
			} else {
				text_wndspd.setText(this.DEF_STR);
			}
		}
	}

	/**
	 * setShadow
	 * Itemの下部に影をつけるか、つけないかを設定する
	 * @param セットするかしないか？
	 * @return なし
	 */
	public void setShadow(boolean set) {

		// The adapters pass true for the item flagged as last, so only that row draws the bottom
		// shadow.
		shadow_bottom.setVisibility(set ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows only the wave frame and hides the other three. Unless cancelled, it slides the wave
	 * frame in with nothing to fade out, delayed by the row count. It does not change
	 * currentDispMode.
	 */
	public void setDispModeWave(int getViewCnt, boolean cancelFlg) {

		// データなしの場合は波枠を表示しない
		if(nodata) {
			frame_wave.setVisibility(View.GONE);
			return;
		}

		frame_wave.setVisibility(View.VISIBLE);
		frame_wind.setVisibility(View.GONE);
		frame_wx.setVisibility(View.GONE);
		frame_temp.setVisibility(View.GONE);


		// アニメーションキャンセルされていなければ
		if(!cancelFlg) {

			//アニメ開始
			this.startAnimFade(null, frame_wave, getViewCnt);
		}
	}

	/**
	 * setDispMode
	 * 一覧の表示設定をする
	 * @param 天気か、風か
	 * @return なし
	 */
	public void setDispMode(MarineDispMode dispMode, int getViewCnt, boolean cancelFlg) {

		// データなしの場合はモードの記録のみ
		if(nodata) {
			// Recording the mode keeps this row in step with the adapter, so a later call with the
			// same mode takes the direct, unanimated branch.
			currentDispMode = dispMode;
			return;
		}

		//現在の状態と飛んできた状態が等しいか、アニメーションキャンセル時には、アニメーションを動かさない
		if((currentDispMode == dispMode) || cancelFlg) {
			// Visibility is set at once, with no animation and without updating currentDispMode.
			frame_wind.setVisibility(dispMode == MarineDispMode.WIND ? View.VISIBLE : View.GONE);
			frame_wx.setVisibility(dispMode == MarineDispMode.WX ? View.VISIBLE : View.GONE);
			frame_temp.setVisibility(dispMode == MarineDispMode.TEMP ? View.VISIBLE : View.GONE);
			return;
		}

		// The previous mode picks which frame fades out before currentDispMode is overwritten.
		MarineDispMode befDispMode = currentDispMode;
		currentDispMode = dispMode;

		// The wind frame is the fallback for any previous mode other than WX or TEMP.
		View beforeView = frame_wind;

		if(befDispMode == MarineDispMode.WX) beforeView = frame_wx;
		else if(befDispMode == MarineDispMode.TEMP) beforeView = frame_temp;
		else if(befDispMode == MarineDispMode.WIND) beforeView = frame_wind;

		// Each branch fades the old frame out, slides the new one in and hides the third frame;
		// inside a branch the ternaries always resolve to GONE. For example, going from WX to TEMP
		// fades frame_wx out, slides frame_temp in and hides frame_wind.
		if(dispMode == MarineDispMode.WX) {
			this.startAnimFade(beforeView, frame_wx, getViewCnt);

			frame_temp.setVisibility(dispMode == MarineDispMode.TEMP ? View.VISIBLE : View.GONE);
			frame_wind.setVisibility(dispMode == MarineDispMode.WIND ? View.VISIBLE : View.GONE);
		} else if (dispMode == MarineDispMode.TEMP) {
			this.startAnimFade(beforeView, frame_temp, getViewCnt);

			frame_wind.setVisibility(dispMode == MarineDispMode.WIND ? View.VISIBLE : View.GONE);
			frame_wx.setVisibility(dispMode == MarineDispMode.WX ? View.VISIBLE : View.GONE);
		} else if (dispMode == MarineDispMode.WIND) {
			this.startAnimFade(beforeView, frame_wind, getViewCnt);

			frame_temp.setVisibility(dispMode == MarineDispMode.TEMP ? View.VISIBLE : View.GONE);
			frame_wx.setVisibility(dispMode == MarineDispMode.WX ? View.VISIBLE : View.GONE);
		}

	}

	private void init (Context context){

		// With no context the table stays null, and getWinddir16 then returns an empty string
		// through its catch.
		if ( context == null ) {
			return;}

		getResourcesItem(context);
	}

	private void getResourcesItem (Context context) {

		// Any failure is swallowed and leaves winddir_16 null.
		try {
			winddir_16 = context.getResources().getStringArray(R.array.winddir_16);
		}
		catch(Exception ex) {
			// なにもしない
		}
	}

	/**
	 * 風向きを16方位に変換する
	 * @param wnddir 風向き
	 * @return
	 */
	private String getWinddir16(String wnddir) {

		// Parses the code and uses it directly as an index into the resource array. Code 0,
		// non-numeric text, a null table or an index outside the array all give an empty string.
		// For example "4" returns element 4.
		if(wnddir == null) { return ""; }

		try {
			int code = Integer.valueOf(wnddir);
			if(code == 0) { return ""; }
			return winddir_16[code];
		} catch(Exception ex) {
			return "";
		}
	}

	private void startAnimFade(final View fadeOut, View fadeIn, int getViewCnt) {

		// フェードアウト
		if(fadeOut != null && fadeOut.getVisibility() != View.INVISIBLE) {
			fadeOut.setVisibility(View.VISIBLE);
			fadeOut.startAnimation(new ModAlphaAnim(1.0f, 0.0f,
					0, FADE_DURATION, new ModAnimListener() {
				@Override
				public void onAnimationEnd(Animation anim) {
					fadeOut.setVisibility(View.GONE);
				}
			}));
		}

		// フェードイン
		fadeIn.setVisibility(View.VISIBLE);
		// An anonymous AnimationSet with a shared interpolator that combines an alpha fade from 0
		// to 1 with a slide from 100 pixels right to its place. The start is delayed by stride
		// times the row count; for example a count of 2 waits 160 ms.
		AnimationSet animFadeIn = new AnimationSet(true){{
			addAnimation(new AlphaAnimation(0f, 1f));
			addAnimation(new TranslateAnimation(100f, 0f, 0f, 0f));
			setStartOffset(stride * getViewCnt);
			setDuration(FADE_DURATION);
		}};
		fadeIn.startAnimation(animFadeIn);
	}
}
