/*
 * Notice card with a text label and an icon. initCardInfoView must be called after the children
 * are inflated; it looks both up and hides them. setLabel and setImage then show them, and reset
 * hides only the label.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;

/**
 * お知らせメッセージを表示するカード
 * 
 */

public class CardInfoView extends RelativeLayout
{

	private ModTextView			text_label;
	private ImageView			image_icon;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public CardInfoView(Context context)
	{
		super(context);
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public CardInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** 
	 * ビューの初期化
	 * 		このクラスからだけでなく外部から呼び出す
	 */
	public void initCardInfoView()
	{
		find();
	}

	/**
	 * テキストのセット
	 * 
	 * @param label テキスト 
	 */
	public void setLabel(String label)
	{

		this.text_label.setText(label);
		this.text_label.setVisibility(VISIBLE);
	}

	/**
	 * 画像のセット
	 * 　　※この辺りのセッターは適当
	 */
	public void setImage()
	{
		// Only the visibility changes; no image is set here.
		this.image_icon.setVisibility(VISIBLE);
	}

	// ビューを見つける
	private void find()
	{
		image_icon = (ImageView)findViewById(R.id.image_info);
		image_icon.setVisibility(GONE);

		text_label = (ModTextView)findViewById(R.id.text_label);
		text_label.setVisibility(GONE);
	}

	/**
	 * リセット
	 */
	public void reset()
	{
		// The icon keeps its visibility across reset.
		this.text_label.setVisibility(GONE);
	}
}
