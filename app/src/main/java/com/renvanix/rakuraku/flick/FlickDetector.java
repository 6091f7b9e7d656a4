/*
 * Turns a touch sequence into a yes-or-no flick decision: ACTION_DOWN stores the start point and
 * time, and ACTION_UP or ACTION_CANCEL checks elapsed time, vertical drift and rightward distance
 * before calling the listener.
 */
package com.renvanix.rakuraku.flick;

import android.view.MotionEvent;

public class FlickDetector
{
	/** 
	 * アクション発生時のX座標
	 */
	private float downX;
	
	/** 
	 * アクション発生時のY座標
	 */
	private float downY;
	
	/** 
	 * フリック判断完了の閾値
	 */
	public static final int THRESHOLD = 150;
	
	/** 
	 * フリック判断完了リスナー
	 */
	private OnFlickListener onFlickListener;
	
	/**
	 * コンストラクタ
	 * @param listener リスナー
	 */
	public FlickDetector(OnFlickListener listener) 
	{
		onFlickListener = listener;
	}
	
	/*
	 * タイマー機能
	 */
	private long start_time;
	protected void startTime() 
	{
		start_time = System.currentTimeMillis();
	}

	protected long stopTime() 
	{
		return (System.currentTimeMillis() - start_time);
	}

	/** 
	 * フリック判断を実施する
	 * @param event ビューイベント
	 * @param viewrect ビューの幅
	 * @return フリック有無
	 */
	public boolean detect(MotionEvent event, int viewrect)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				startTime();
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Any gesture longer than 200 ms is not a flick, whatever its distance.
				if (stopTime() > 200)
					return false;

				if (Math.abs(downY - event.getY()) > THRESHOLD)
					return false;

				float distance = event.getX() - downX;
				// Only rightward moves count: down at x=100 and up at x=300 gives 200, which is
				// over 150, so it fires; up at x=-100 gives -200 and fails.
				if ((distance > 0) && (Math.abs(distance) > THRESHOLD))
				{
					if (onFlickListener != null)
					{
						onFlickListener.onFlick();
						return true;
					}
				}
		}

		return false;
	}
	
	/** 
	 * リスナーをリセットする
	 */
	public void resetListener()
	{
		onFlickListener = null;
	}
}
