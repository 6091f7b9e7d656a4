/*
 * Renders one row of the weekly forecast list. It shows a date and weekday coloured for holiday or
 * Saturday, and max/min temperature and precipitation text that fall back to a dash when missing
 * or out of range. It also shows a weather caption of up to three lines sized by length, and
 * background images picked by weather key. init must run after inflation to bind the child views
 * before any setter is used. The row keeps its own display mode, so when the list mode changes it
 * cross-fades between the caption area and the detail area, delaying each row by its index.
 */
package com.renvanix.rakuraku.fcstweeklist;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.common.TelopInfo;
import com.renvanix.rakuraku.common.TelopInfoLoader;
import com.renvanix.rakuraku.common.TelopResource;

import java.util.HashMap;

/**
 * FcstWeekListLine 週間予報の一行のレイアウト
 */
public class FcstWeekListLine extends FrameLayout{

	private final static int HOLIDAY = 1;//休日(祝日)
	private final static int SATURDAY = 6;//土曜
	private final static String DEFSTR = "ー";//値無しの場合の表記
	private static final int TEMP_MIN = -99;//気温の範囲
	private static final int TEMP_MAX = 99;
	private static final int POP_MIN = 0;//降水確率の範囲
	private static final int POP_MAX = 100;

	public enum WEEKLIST_DISPMODE { WX, DETAIL };//天気内容表示／「i」の詳細表示

	//layoutのインスタンスを定義
	private RelativeLayout root;//一行のレイアウト
	private ImageView back_telop;//背景の天気画像
	private RelativeLayout date_area;//日付のレイアウト
	private TextView date;//日付(MM/dd)
	private TextView day;//曜日
	private LinearLayout caption_area;//捕捉(備考)エリア
	private TextView caption1;//捕捉1
	private TextView caption2;//捕捉2
	private TextView caption3;//捕捉3
	private TextView caption4;//捕捉4
	private LinearLayout weeklist_detail;//週間予報詳細
	private TextView maxt;//最高気温
	private TextView mint;//最低気温
	private TextView pop;//降水確率
	private View shadow_bottom;//下水平線の影
	//基本情報
	private int telop_w;//背景画像の幅(横幅)
	private int date_w;//「日付・曜日」の幅(横幅)
	private int caption_width;//捕捉部分に設定可能な幅
	/**
	 * Delay step per row index: the row with index 3 starts its fade-in 240 ms after the switch.
	 */
	private int stride = 80;//行ごとのアニメーション開始遅延(ms)
	//フラグ関連
	private boolean nodata = false;//天気のキーが見つからない場合はtrue
	private final int VISI = View.VISIBLE;
	private final int INVI = View.INVISIBLE;
	private final int GONE = View.GONE;
	private final int FADE_DURATION = 300;//フェード時間

	//telopNameマップの為の変数
	private TelopInfoLoader telopInfoLoader = null;
	private HashMap<String, TelopInfo> telopName = null;
	//リソース関連
	private TelopResource telopResource = TelopResource.getInstance();
	private Resources res;
	//現在の表示モード
	private WEEKLIST_DISPMODE currentDispMode = WEEKLIST_DISPMODE.DETAIL;

	/**
	 * Only the two-argument constructor, the one layout inflation uses, loads the telop name map.
	 */
	public FcstWeekListLine(Context context) {
        super(context);
        if(context != null) {
        	res = context.getResources();
        }
    }
    public FcstWeekListLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(context != null) {
        	res = context.getResources();
        }
        //telopInfoの読み込み
        initTeloploader(context);
    }

    /**
     * Widths are read here rather than in init because views have no size before layout.
     * caption_width is the row image width minus the date area.
     */
    @Override
    public void onWindowFocusChanged(boolean hasfocus) {
    	super.onWindowFocusChanged(hasfocus);
    	telop_w = back_telop.getWidth();
    	date_w = date_area.getWidth();
    	caption_width = telop_w - date_w;
    }

    /**
     * 一行毎の初期化処理
     */
    public void init() {
    	//サブレイアウトインスタンス
    	root = (RelativeLayout)findViewById(R.id.root);
    	back_telop = (ImageView)findViewById(R.id.back_telop);
    	date_area = (RelativeLayout)findViewById(R.id.date_area);
    	date = (TextView)findViewById(R.id.date_day);
    	day = (TextView)findViewById(R.id.date_week);
    	caption_area = (LinearLayout)findViewById(R.id.caption_area);
    	caption1 = (TextView)findViewById(R.id.caption1);
    	caption2 = (TextView)findViewById(R.id.caption2);
    	caption3 = (TextView)findViewById(R.id.caption3);
    	caption4 = (TextView)findViewById(R.id.caption4);
    	weeklist_detail = (LinearLayout)findViewById(R.id.weeklist_detail);
    	maxt = (TextView)findViewById(R.id.weeklist_max_value);
    	mint = (TextView)findViewById(R.id.weeklist_min_value);
    	pop = (TextView)findViewById(R.id.weeklist_pop_value);
    	shadow_bottom = findViewById(R.id.shadow_bottom);
    	//初期は非表示
    	caption_area.setVisibility(GONE);//捕捉エリア
    	weeklist_detail.setVisibility(INVI);//週間予報「詳細」エリア
    }
    /**
     * Teloploaderの初期化
     */
    public void initTeloploader(Context context) {
    	if(context == null) {
    		return;
    	}
		// The map is keyed by the same weather key that setWeekTelop receives, and getTelopName
		// reads its titles.
		telopInfoLoader = new TelopInfoLoader(context);
    	telopName = telopInfoLoader.getHashMap();//HashMapを取得
    }

    /**
     * 日付、曜日の設定
     * @param date1
     * 			日付
     * @param day1
     * 			曜日(int)
     * @param holiday
     * 			休日
     */
    public void setDate(String date1, int day1, int holiday) {
    	if(date != null) date.setText(date1);
    	if(day != null) day.setText(getDayString(day1));
    	// Date and weekday text share one colour from getDayColor.
    	date.setTextColor(getDayColor(day1, holiday));
    	day.setTextColor(getDayColor(day1, holiday));
    }
    /**
     * 日付文字色の取得
     * @param day
     * 			曜日
     * @param holiday
     * 			休日
     * @return
     * 			文字色のColor
     */
    private int getDayColor(int day, int holiday) {
    	// Holiday wins over Saturday: holiday 1 on day 6 gives the holiday colour. Sunday (0) has
    	// no branch of its own and gets the weekday colour.
    	if(holiday == HOLIDAY) {//休日=祝日
    		return getColor(R.color.daycolor_holiday_weekly);
    	}
    	if(day == SATURDAY) {//土曜
    		return getColor(R.color.daycolor_saturday_weekly);
    	}

    	return getColor(R.color.daycolor_weekday_weekly);
    }
    /**
     * 色の取得
     * @param colorid
     * 			getColorId
     * @return
     * 			文字色のColor
     */
    private int getColor(int colorid) {
    	if(res == null) {
    		// Without resources the colour falls back to opaque black.
    		return 0xff000000;
    	}
    	return res.getColor(colorid);
    }
    /**
     * 曜日の取得
     * @param day
     * 			曜日のint値
     * @return
     * 			曜日のString
     */
    private String getDayString(int day) {
    	if(res == null) {
    		return null;
    	}
    	String[] weekdays = res.getStringArray(R.array.weekdays);
    	// Negative indices, such as the -999 the adapter passes for a bad time, give "( - )".
    	// Otherwise day indexes the weekdays array; 5 gives its sixth entry in parentheses.
    	if(day < 0 || weekdays.length < day) {//日付範囲外であれば
    		return "( - )";
    	}
    	return "(" + weekdays[day] + ")";
    }

    /**
     * 降水確率を設定
     * @param popValue
     * 			降水確率
     */
    public void setPop(String popValue) {
    	if(pop == null) {
    		return;
    	}
    	// Only strings accepted by ifError are parsed. A parsed value outside 0..100, such as
    	// "120", shows the dash, while "30" is shown exactly as given.
    	if(ifError(popValue)) {
    		int popv = convInt(popValue);
    		//0-100ならば表示
    		if(POP_MIN <= popv && POP_MAX >= popv) {
    			pop.setText(popValue);
    		} else {
    			pop.setText(DEFSTR);
    		}
    	} else {
    		pop.setText(DEFSTR);
    	}
    }

    /**
     * 最高・最低気温を設定
     * @param maxt1
     * 			最高気温
     * @param mint1
     * 			最低気温
     */
    public void setMaxMinTemp(String maxt1, String mint1) {
    	if(maxt != null) {
    		//文字列チェック
    		if(ifError(maxt1)) {
    			// -99 <= 気温 <= 99
    			int maxtv = convInt(maxt1);
	    		// The original text is shown, not the parsed number, so "05" stays "05". The range
	    		// -99..99 is inclusive, so "-100" shows the dash.
	    		if(TEMP_MIN <= maxtv && TEMP_MAX >= maxtv) {//範囲内
	    			maxt.setText(maxt1);
	    		} else {
	    			maxt.setText(DEFSTR);
	    		}
    		} else {
    			maxt.setText(DEFSTR);
    		}
    	}
    	if(mint != null) {
    		//文字列チェック
    		if(ifError(mint1)) {
    			// -99 <= 気温 <= 99
    			int mintv = convInt(mint1);
	    		// Checked independently of the maximum, so one bad value does not blank the other.
	    		if(TEMP_MIN <= mintv && TEMP_MAX >= mintv) {//範囲内
	    			mint.setText(mint1);
	    		} else {
	    			mint.setText(DEFSTR);
	    		}
    		} else {
    			mint.setText(DEFSTR);
    		}
    	}
    }

    /**
     * 文字列からintへ変換
     * @param valueStr
     * 			変換対象文字列
     * @return
     * 			変換後int値
     */
    private int convInt(String valueStr) {
    	// Non-numeric text makes Integer.parseInt throw NumberFormatException, which propagates to
    	// the calling setter.
    	Integer popv = Integer.parseInt(valueStr);
		if(popv == null) {
			popv = -999;
		}
		return popv;
    }

    /**
     * 備考(天気)を設定する
     * @param webname
     * 			Providerからの備考内容
     */
    public void setWeekTelop(String webname) {
    	//備考が見つからない場合はデータ無し扱い
    	nodata = !telopResource.containsKeyFcstWeekList(webname);
    	Log.v("", "nodata = " + nodata);
    	// Unknown keys hide all four caption lines. Known keys make them visible here, and
    	// setTelop then hides the lines its branch does not use.
    	caption1.setVisibility(nodata ? GONE : VISI);
    	caption2.setVisibility(nodata ? GONE : VISI);
    	caption3.setVisibility(nodata ? GONE : VISI);
    	caption4.setVisibility(nodata ? GONE : VISI);
    	//データ無しのtitleが無いのでここでデータ無し時の背景画像を先にセットする
    	root.setBackgroundResource(
    			telopResource.getFcstWeekLineBg("nodata"));
    	//現在設定されている背景をデータ無しの画像にする
    	back_telop.setImageResource(
    			telopResource.getFcstWeekLine("nodata"));
    		// The nodata images are set first, so a row recycled from a known key never keeps that
    		// key's images; a known key then overwrites both.
    		if(!nodata) {
        		setTelop(getTelopName(webname));
        		//背景画像をセットする。
        		root.setBackgroundResource(telopResource.getFcstWeekLineBg(webname));
        		back_telop.setImageResource(telopResource.getFcstWeekLine(webname));
        	}

    }
    /**
     * Webname→和名変換
     * @param webname
     * 		Providerから取得した内容
     * @return
     * 			和名の名称
     */
    private String getTelopName(String webname) {
    	// An absent key, a null map or any exception during lookup gives null.
    	try {
			if(this.telopName != null && this.telopName.containsKey(webname)) {
				return this.telopName.get(webname).getTitle();
			}
    	} catch(Exception e) {
    		return null;
    	}
    	return null;
    }

    /**
     * 捕捉表示
     * @param tw
     * 			和名(telopName用マップデータから取得した和名)
     */
    private void setTelop(String tw) {
    	//「\n」で改行する
    	String[] lines = tw.split("\n");
    	// The character count without newlines picks the branch before the line count does. For
    	// "ab\ncdefgh\nij", 10 characters exceed 9, giving sizes 18/15/18 sp.
    	int linecount = tw.replaceAll("\n", "").length();

    	//ex. 岐阜県南部, 長野県北部などが3行で表示できるようにする
    	if(linecount > 9) {
    		// Precondition for this branch and the next: tw splits into at least three lines,
    		// since lines[2] is read.
    		caption1.setText(lines[0]);
    		caption1.setVisibility(VISI);//表示
    		caption1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    		caption2.setText(lines[1]);
    		caption2.setVisibility(VISI);//表示
    		caption2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    		caption3.setText(lines[2]);
    		caption3.setVisibility(VISI);//表示
    		caption3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    		caption4.setVisibility(GONE);//4行目はGONEしておく
    	}
    	else if(linecount > 6) {//岡山県, 和歌山県などが3行で表示できるようにする
    		caption1.setText(lines[0]);
    		caption1.setVisibility(VISI);//表示
    		caption1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    		caption2.setText(lines[1]);
    		caption2.setVisibility(VISI);//表示
    		caption2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    		caption3.setText(lines[2]);
    		caption3.setVisibility(VISI);//表示
    		caption3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    		caption4.setVisibility(GONE);//4行目はGONEしておく
    		// A third line longer than 3 characters shrinks the outer lines from 24 to 23 sp; the
    		// middle line stays at 20.
    		if(lines[2].length() > 3) {//3文字を超える場合文字サイズを小さくする
    			caption1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        		caption2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        		caption3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
    		}
    	}
    	/*
    	 * 行数に応じて文字サイズを決める
    	 */
    	else if(lines.length == 1) {
    		caption1.setText(lines[0]);
			caption1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
    		caption1.setVisibility(VISI);//表示
    		caption2.setVisibility(GONE);
    		caption3.setVisibility(GONE);
    		caption4.setVisibility(GONE);
    	} else if(lines.length == 3) {
    		caption1.setText(lines[0]);
    		caption1.setVisibility(VISI);//表示
    		caption1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
    		caption2.setText(lines[1]);
    		caption2.setVisibility(VISI);//表示
    		caption2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
    		caption4.setVisibility(GONE);//4行目はGONEしておく
    		caption3.setText(lines[2]);
    		caption3.setVisibility(VISI);//表示
    		caption3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
    	}
    }

    /**
     * 週間予報の表示モードを設定(モード切替時はアニメーションを行う)
     * @param dispmode
     * 			WX or DETAIL
     * @param viewCnt
     * 			アニメーション開始遅延用の行カウント
     * @param animCancel
     * 			アニメーションをキャンセルするか
     */
    public void setWeekListDispMode(WEEKLIST_DISPMODE dispmode, int viewCnt, boolean animCancel) {

    	//詳細無しモード
    	if(nodata) {
    		// The mode is recorded without touching either area. If this recycled row later gets a
    		// known key, the comparison below sees no change and uses the plain branch.
    		currentDispMode = dispmode;
    		return;
    	}

    	// Animation runs only when this row's stored mode differs from the list mode and the
    	// adapter has not cancelled it. Rebinding an unchanged row, for example while scrolling,
    	// takes the plain branch.
    	if(currentDispMode != dispmode && !animCancel) {
    		//現在の表示モードとボタンで指示された表示モードとが違う(モード切替)
    		currentDispMode = dispmode;

    		if(dispmode == WEEKLIST_DISPMODE.WX) {//モードが「天気」であれば
    			//アニメーションで捕捉エリアを表示
    			startAnimFade(weeklist_detail, caption_area, viewCnt);
    		}
    		else if(dispmode == WEEKLIST_DISPMODE.DETAIL) {//モードが「詳細」であれば
    			//「詳細」のアニメーション表示を行う
    			startAnimFade(caption_area, weeklist_detail, viewCnt);
    		}
    	} else {
        	//前状態と同じ、またはアニメーションキャンセル時→アニメーションはなし
    		caption_area.setVisibility(dispmode == WEEKLIST_DISPMODE.WX ? VISI : GONE);
    		// The hidden area becomes GONE here, not INVISIBLE, so a later startAnimFade will fade
    		// it out from this state.
    		weeklist_detail.setVisibility(dispmode == WEEKLIST_DISPMODE.DETAIL ? VISI : GONE);
    	}
    }

    /**
     * Fades v_out to transparent and hides it when done. v_in slides in 100 px from the right
     * while fading in, starting stride*index ms late; both fades last FADE_DURATION.
     */
    private void startAnimFade(final View v_out, final View v_in, final int index) {
    	// An INVISIBLE view, as the detail area is right after init, was never shown, so it is not
    	// faded out.
    	if(v_out.getVisibility() != INVI) {
			v_out.setVisibility(VISI);
			v_out.startAnimation(
					new ModAlphaAnim(1.0f, 0.0f, 0, FADE_DURATION,
							new ModAnimListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							v_out.setVisibility(GONE);
						}
					}));
    	}
    	v_in.setVisibility(VISI);
    	// The set shares one interpolator, and the offset and duration set on it apply to both the
    	// alpha and translate children.
    	v_in.startAnimation(new AnimationSet(true){
    		{
    			addAnimation(new AlphaAnimation(0.0f, 1.0f));
    			addAnimation(new TranslateAnimation(100, 0, 0, 0));
    			setStartOffset((long) (stride * index));
    			setDuration(FADE_DURATION);
    		}
    	});
    }

    /**
     * 下水平線の影の設定
     * @param m
     * 			データの最終行か否か
     */
    public void setShadow(boolean m){
    	// Every bind calls this, so a reused row never keeps the shadow from a previous last row.
    	shadow_bottom.setVisibility(m ? VISI : GONE);
    }

    /**
     * 文字列が期待する値となっているかのチェック
     * @param str
     * 			チェック対象文字列
     * @return
     * 		true / false
     */
    private boolean ifError(String str) {
    	// Null, empty, "999", "9999" and the literal "null" are rejected; callers then show the
    	// dash.
    	if(str == null || str.length() <= 0) {
    		return false;
    	}
    	if(str.equals("999")) {
    		return false;
    	}
    	if(str.equals("9999")) {
    		return false;
    	}
    	if(str.equals("null")) {
    		return false;
    	}
    	if(str.equals("")) {
    		return false;
    	}
    	return true;
    }

}
