/*
 * Shows one forecast card: a weather picture, up to three lines of vertical telop text, a date
 * indicator, a mountain risk panel, and either a max/min temperature pair or a wave height. The
 * constructors only allocate the three-slot telop array. initCardFcstView must be called once the
 * child layout exists: it runs find to look up every child by ID, then sizes the date indicator
 * from the given width. The setters then fill the card, with setTemp and setWave switching between
 * the temperature frames and the wave frame so only one is shown. reset hides and clears
 * everything so the card can be reused.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.debug.DebugMode2;
import com.renvanix.rakuraku.loader.data.MountainDataRisk;
import com.renvanix.rakuraku.mountain.MountainRiskViewForCard;

/**
 * 天気予報の表示に使う天気カードのビュー
 * 
 */

public class CardFcstView extends RelativeLayout
{

	// パラメータ
	private static final int	WAVE_MIN			= 0;
	/**
	 * Inclusive bounds for wave_level in setWave; a level outside 0..9999 shows the placeholder
	 * instead of the height.
	 */
	private static final int	WAVE_MAX			= 9999;

	/**
	 * Three slots filled by find, each taking one line of the telop string in order.
	 */
	private TategakiView				text_telop[];											//	画像の右に表示する縦書き文字
	private YokogakiView				text_temp_max;
	private YokogakiView				text_temp_min;
	private View				frame_temp_max;
	private View				frame_temp_min;
	private View				frame_wave;
	private YokogakiView				text_wave_height;
	private ImageView			card_pic;												//	カード画像
	private DateIndicatorView	date_indicator;
	private MountainRiskViewForCard risk_telop;

	final boolean				isDebug				= DebugMode2.isDebug();

	/** コンストラクタ */
	public CardFcstView(Context context)
	{
		super(context);
		init(context);
	}

	/** コンストラクタ */
	public CardFcstView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 *	初期化
	 *
	 *		コンストラクタで呼び出される
	 *		このクラス内だけでなく、外部からも別途、初期化メソッドが呼び出される
	 */
	private void init(Context context)
	{
		// Only the array is allocated here; its elements stay null until find runs from
		// initCardFcstView, so the telop setters and reset need that call first.
		text_telop = new TategakiView[3];
	}

	/**
	 *	天気カードの初期化
	 *
	 */
	public void initCardFcstView(int width)
	{
		// 各要素を見つける
		find();

		// 日付インジケータのレイアウトアレンジ
		int datewidth = (int)(0.27f * width);
		// The indicator is square at 27% of the card width; for width 1000, datewidth is 270, the
		// top and left margins are 27 and the right margin is 13.
		LayoutParams params_date = new LayoutParams(datewidth, datewidth);
		params_date.topMargin = params_date.leftMargin = (datewidth / 10);
		params_date.rightMargin = (datewidth / 20);
		this.date_indicator.setLayoutParams(params_date);
	}

	/**
	 *	天気カードに値を割り当てる
	 *
	 */
	public void setTemp(String temp_max, String temp_min)
	{
		// Returns without change when find has not located the temperature views, so a call before
		// initCardFcstView does nothing.
		if (this.text_temp_max == null || this.text_temp_min == null || this.frame_temp_max == null || this.frame_temp_min == null)
		{
			return;
		}
		this.text_temp_max.setText(String.valueOf(temp_max));
		this.text_temp_min.setText(String.valueOf(temp_min));

		this.frame_temp_max.setVisibility(VISIBLE);
		this.frame_temp_min.setVisibility(VISIBLE);
		// Hiding the wave frame keeps the temperature and wave displays exclusive; setWave does
		// the reverse.
		this.frame_wave.setVisibility(INVISIBLE);
	}

	public void setWave(String wave_height, int wave_level)
	{
		if (this.text_wave_height == null)
		{
			return;
		}

		this.frame_temp_max.setVisibility(INVISIBLE);
		this.frame_temp_min.setVisibility(INVISIBLE);
		this.frame_wave.setVisibility(VISIBLE);

		// Both bounds are inclusive: level 3 with height "1.5" shows "1.5m", while level -1 shows
		// the placeholder whatever the height.
		if (WAVE_MIN <= wave_level && WAVE_MAX >= wave_level)
		{
			if (null == wave_height)
			{
				// A valid level without a height string still shows the unit, using the same
				// placeholder as an out-of-range level.
				this.text_wave_height.setText("ーm");
			}
			else
			{
				this.text_wave_height.setText(String.format("%sm", wave_height));
			}
		}
		else
		{
			this.text_wave_height.setText("ーm");
		}
	}
	public void setTime(String time, boolean isDay)
	{
		if (null != date_indicator)
		{
			this.date_indicator.setTime(time, isDay);
		}
	}

	/**
	 * 
	 * 		海況用のテロップを表示する
	 * 
	 *      @param  telop_id 天気画像のリソースID
	 *      @param  telop_str 改行区切りのテロップ文字列
	 */
	public void setTelopForMarine(int telop_id, String telop_str)
	{
		if (card_pic != null)
		{
			card_pic.setImageResource(telop_id);
			card_pic.setVisibility(VISIBLE);
		}

		// きれいにしとく
		for (int i = 0; i < text_telop.length; i++)
		{
			// Hiding all three slots first stops lines from an earlier call staying on screen when
			// the new text has fewer lines.
			text_telop[i].setVisibility(GONE);
		}

		if (telop_str == null)
		{
			return;
		}

		int size = 300;
		int y_pos = 300;

		// Each newline-separated line goes to the next slot: "A\nB" puts A in slot 0 and B in slot
		// 1, leaving slot 2 hidden; String.split drops trailing empty strings, so "A\n" gives one
		// line.
		String array[] = telop_str.split("\n");
		for (int i = 0; i < array.length; i++)
		{
			setTelopText(text_telop[i], array[i], y_pos, size);
			y_pos += size;
		}
	}

	/**
	 * 
	 * 		山の予報用のテロップを表示する
	 * 
	 *      @param  bitmap 天気アイコン
	 *      @param  telop_str 地点名+天気情報　例）「蔵王中央\n快晴」
	 *      @param  risk 山情報
	 */
	public void setTelopForMountain(Bitmap bitmap, String telop_str, MountainDataRisk risk)
	{
		if (card_pic != null)
		{
			card_pic.setImageBitmap(bitmap);
			card_pic.setVisibility(VISIBLE);
		}

		// きれいにしとく
		for (int i = 0; i < text_telop.length; i++)
		{
			text_telop[i].setVisibility(GONE);
		}

		if (telop_str == null)
		{
			return;
		}

		int size = 300;
		int y_pos = 300;

		String array[] = telop_str.split("\n");
		for (int i = 0; i < array.length; i++)
		{
			setTelopText(text_telop[i], array[i], y_pos, size);
			y_pos += size;
		}

		// Reached only when telop_str is non-null, because the early return above also skips
		// updating the risk panel.
		if (risk_telop != null)
		{
			risk_telop.setRisk(risk);
		}
	}

	/**
	 * 天気画像とテロップを表示する
	 */
	public void setTelop(Bitmap telop_bitmap, String telop_str)
	{
		// Unlike the marine and mountain variants, a null bitmap hides the picture rather than
		// showing an empty image.
		if (card_pic != null)
		{
			if (telop_bitmap != null)
			{
				card_pic.setImageBitmap(telop_bitmap);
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
			text_telop[i].setVisibility(GONE);
		}

		if (telop_str == null)
		{
			return;
		}

		int size = 300;
		int y_pos = 300;

		String array[] = telop_str.split("\n");
		for (int i = 0; i < array.length; i++)
		{
			setTelopText(text_telop[i], array[i], y_pos, size);
			y_pos += size;
		}
	}

	//parse後のtelopを表示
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

	/**
	 * Relies on find having run, since every field is used without a null check. The temperature
	 * and wave frames become INVISIBLE and keep their space, while the picture, indicator and
	 * telop slots become GONE.
	 */
	public void reset()
	{
		card_pic.setVisibility(GONE);
		date_indicator.setVisibility(GONE);
		for (int i = 0; i < text_telop.length; i++)
		{
			text_telop[i].setText("");
			text_telop[i].setVisibility(GONE);
		}

		this.text_temp_max.setText("");
		this.text_temp_min.setText("");
		this.frame_temp_max.setVisibility(INVISIBLE);
		this.frame_temp_min.setVisibility(INVISIBLE);
		this.frame_wave.setVisibility(INVISIBLE);
		risk_telop.reset();
	}

	//viewを見つける
	private void find()
	{
		// Looks up children of this layout by ID, so it works only after they are inflated; an ID
		// that is not found leaves its field null, which the guarded setters tolerate.
		card_pic = (ImageView)findViewById(R.id.card_pic);
		text_temp_max = (YokogakiView)findViewById(R.id.text_temp_max);
		text_temp_min = (YokogakiView)findViewById(R.id.text_temp_min);
		frame_temp_max = findViewById(R.id.frame_temp_max);
		frame_temp_min = findViewById(R.id.frame_temp_min);
		frame_wave = findViewById(R.id.frame_wave);
		text_wave_height = (YokogakiView)findViewById(R.id.text_wave_height);
		text_telop[0] = (TategakiView)findViewById(R.id.text_telop_01);
		text_telop[1] = (TategakiView)findViewById(R.id.text_telop_02);
		text_telop[2] = (TategakiView)findViewById(R.id.text_telop_03);
		date_indicator = (DateIndicatorView)findViewById(R.id.date_indicator);
		risk_telop = (MountainRiskViewForCard) findViewById(R.id.risk_telop);
	}
}
