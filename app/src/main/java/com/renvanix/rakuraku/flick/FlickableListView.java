/*
 * Routes every touch through a FlickDetector once startFlickDetection has given it a listener; the
 * event that completes a flick is consumed, and all others fall through to normal ListView
 * handling.
 */
package com.renvanix.rakuraku.flick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** 
 * フリック認識機能付きListView
 */
@SuppressLint("ClickableViewAccessibility")
public class FlickableListView extends ListView
{
	/** 
	 * フリック判断クラス
	 */
	private FlickDetector flickDetector = null;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public FlickableListView(Context context) 
	{
		super(context);
	}
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs attributeセット
	 */
	public FlickableListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * フリック検出を開始する
	 * @param listener リスナーの開始
	 */
	public void startFlickDetection(OnFlickListener listener)
	{
		flickDetector = new FlickDetector(listener);		
	}

    @Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (flickDetector != null)
		{
			if (flickDetector.detect(event, getWidth()))
			{
				// With the listener cleared, detect returns false from then on, so each
				// startFlickDetection call reports at most one flick.
				flickDetector.resetListener();

				return true;
			}
		}
		
		return super.onTouchEvent(event);
	}
}
