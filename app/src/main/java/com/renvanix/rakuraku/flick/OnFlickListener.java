/*
 * Called by the flick views when a rightward flick completes.
 */
package com.renvanix.rakuraku.flick;

/**
 * フリック機能付きビューのリスナーIF
 */
public interface OnFlickListener
{
	public void onFlick();
}
