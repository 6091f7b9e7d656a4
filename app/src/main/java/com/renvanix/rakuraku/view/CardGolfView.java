/*
 * Shows one golf forecast card: a background picture chosen from the weather code, up to three
 * lines of vertical telop text, a date indicator, and wind direction and speed. The constructors
 * allocate the telop array, get the shared TelopResource and load the direction name array.
 * initCardFcstView must then run find and put every child into its empty hidden state before the
 * setters are used. setWind turns a numeric direction into a name through getWinddir16, and
 * setTelop picks the background through TelopResource.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.common.TelopResource;
import com.renvanix.rakuraku.debug.DebugMode2;

/**
 * 天気予報の表示に使う天気カードのビュー
 * 
 */

public class CardGolfView extends RelativeLayout
{
	private TategakiView				text_telop[];		// テロップ
	private ImageView				card_pic;	// 天気アイコン
	private DateIndicatorView	date_indicator;		// 日付
	private YokogakiView				text_wind_compass;		// 北西などの風向き
	private YokogakiView				text_wind_strength;		// 風速
	private View				frame_wind_compass;		// 風向きの枠
	private View				frame_wind_strength;		// 風速の枠
	private TelopResource		telopResource;		// テロップ画像リソース

	// 文字列の配列
	private String[]				winddir_16		= null;

	// debugmode
	final boolean				isDebug			= DebugMode2.isDebug();

	public CardGolfView(Context context)
	{
		super(context);
		init(context);
	}

	public CardGolfView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 *	!このクラス内の初期化メソッド
	 *	コンストラクタ群から呼び出される
	 */
	private void init(Context context)
	{
		text_telop = new TategakiView[3];
		telopResource = TelopResource.getInstance();
		getResourcesItem(context);
	}


	/** 風情報 */
	public void setWind(String degree, String speed)
	{
		// Does nothing before initCardFcstView has located the wind views.
		if (this.text_wind_compass == null || this.text_wind_strength == null || this.frame_wind_compass == null || this.frame_wind_strength == null)
		{
			return;
		}

		// 16方位に変換
		this.text_wind_compass.setText(getWinddir16(degree));
		this.frame_wind_compass.setVisibility(VISIBLE);

		// 風速
		this.text_wind_strength.setText(speed);
		this.frame_wind_strength.setVisibility(VISIBLE);
	}


	// 時間   06:00
	public void setTime(String time, boolean isDay)
	{
		if (null != date_indicator)
		{
			this.date_indicator.setTime(time, isDay);
		}
	}

	/** telop */
	public void setTelop(String telop_id, String telop_str)
	{
		// 背景画像
		if (card_pic != null)
		{
			// 画像IDの頭だけを切り取り
			if (!telop_id.isEmpty())
			{
				// telop_id*00に画像id
				String bg_telop_id = telop_id.substring(0, 1) + "00";
				card_pic.setImageResource(telopResource.getFcstGolfBg(bg_telop_id));
				card_pic.setVisibility(VISIBLE);
			}
			else
			{
				card_pic.setVisibility(GONE);
			}
		}

		// きれいにしとく
		for (int i = 0; i < text_telop.length; i++)
		{
			// Clearing all slots first stops lines from an earlier call lingering when the new
			// text is shorter.
			text_telop[i].setVisibility(GONE);
		}

		if (telop_str == null)
		{
			return;
		}

		int size = 300;
		int y_pos = 300;

		// "A\nB" puts A in slot 0 and B in slot 1, leaving slot 2 hidden.
		String array[] = telop_str.split("\n");
		for (int i = 0; i < array.length; i++)
		{
			setTelopText(text_telop[i], array[i], y_pos, size);
			y_pos += size;
		}
	}

	// telopをくばる
	private void setTelopText(TategakiView t_view, String str, int y_pos, int size)
	{
		if (null != str)
		{
			t_view.setText(str);
			t_view.setVisibility(VISIBLE);
		}
		else
		{
			t_view.setVisibility(GONE);
		}
	}

	/*********************************************************
	*
	* ゴルフ用の天気予報
	* 
	* 
	* *******************************************************
	*/

	/// ゴルフ天気予報、ビューの初期化
	public void initCardFcstView(int width)
	{
		// 各要素を見つける
		this.find();

		// 日付インジケータのレイアウトアレンジ
		int datewidth = (int)(0.27f * width);
		LayoutParams params_date = new LayoutParams(datewidth, datewidth);
		// For width 1000, datewidth is 270, the top and left margins are 27 and the right margin
		// is 13.
		params_date.topMargin = params_date.leftMargin = (datewidth / 10);
		params_date.rightMargin = (datewidth / 20);
		this.date_indicator.setLayoutParams(params_date);

		// Starts the card empty: the picture, indicator and telop become GONE, and the wind frames
		// become INVISIBLE so they keep their space.
		this.card_pic.setVisibility(GONE);
		this.date_indicator.setVisibility(GONE);
		for (int i = 0; i < this.text_telop.length; i++)
		{
			this.text_telop[i].setText("");
			this.text_telop[i].setVisibility(GONE);
		}
		this.text_wind_compass.setText("");
		this.text_wind_strength.setText("");
		this.frame_wind_compass.setVisibility(INVISIBLE);
		this.frame_wind_strength.setVisibility(INVISIBLE);
	}

	/** sub-要素を見つける */
	private void find()
	{
		this.card_pic = (ImageView)findViewById(R.id.card_pic);
		this.text_wind_compass = (YokogakiView)findViewById(R.id.text_wind_dir);
		this.text_wind_strength = (YokogakiView)findViewById(R.id.text_wind_speed);
		this.frame_wind_compass = findViewById(R.id.frame_wind_dir);
		this.frame_wind_strength = findViewById(R.id.frame_wind_speed);
		this.text_telop[0] = (TategakiView)findViewById(R.id.text_telop_01);
		this.text_telop[1] = (TategakiView)findViewById(R.id.text_telop_02);
		this.text_telop[2] = (TategakiView)findViewById(R.id.text_telop_03);
		this.date_indicator = (DateIndicatorView)findViewById(R.id.date_indicator);
	}

	/**
	* 配列の整理
	* 		_16に変換したり
	*/
	private void getResourcesItem(Context context)
	{
		try
		{
			Resources res = context.getResources();

			// Any exception is swallowed, leaving winddir_16 null.
			winddir_16 = res.getStringArray(R.array.winddir_16);
		}
		catch (Exception e)
		{
		}
	}

	/**
	* _16に変換するだけ
	*/
	private String getWinddir16(String winddir)
	{
		int id = -1;
		String ret = null;

		try
		{
			// Integer.valueOf throws NumberFormatException for null or non-numeric text, which is
			// mapped to -1 and so to a null result.
			id = Integer.valueOf(winddir);
		}
		catch (NumberFormatException e)
		{
			id = -1;
		}

		if (id < 0)
		{
			ret = null;
		}
		else
		{
			try
			{
				// An index past the array end, or a null array, throws and is caught, returning
				// null; negative values such as "-2" are stopped by the id < 0 check.
				ret = winddir_16[id];
			}
			catch (Exception e)
			{
				ret = null;
			}
		}
		return ret;
	}
}
