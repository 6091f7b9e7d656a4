/*
 * Places a marker image at a latitude/longitude on a fixed map image inside a FrameLayout and
 * animates it in or out. moveMarker hands the strings to convLatLonToPoint, which projects them
 * with parameters looked up by area id and scales the result from a 540-wide base to the real map
 * width. The isWaveAndWind flag picks which parameter table the loader is asked for, so
 * setWaveAndWind must be called before moveMarker. The marker is then sized from the map width and
 * scale, centred by layout margins, hidden when it falls off the map, and otherwise shown with a
 * grow animation.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.anim.ModScaleAnim;
import com.renvanix.rakuraku.common.SatRadTransPolar;
import com.renvanix.rakuraku.common.SatRadTransPolarLoader;

/**
 * 現在地マーカーCustom.
 * 地図の上の現在地に表示する
 *
 */
public class LocationMarkerView extends ImageView {
	/**
	 * Degree-to-radian factor; RAD_2 is half of it because the projection uses tan(π/4 − φ/2).
	 */
	private static final double RAD = (Math.PI / 180);
	private static final double RAD_2 = ((Math.PI / 180) / 2);
	private static final double PAI_4 = Math.PI / 4;

	// 衛星の地図変換処理用
	private SatRadTransPolarLoader transPolarLoader = null;	//衛星用

	/**
	 * Set to true only after moveMarker has placed the marker on the map; nothing in this class
	 * sets it back to false.
	 */
	private boolean isSticked = false;
	
	/**
	 * Selects the wave/wind parameter table instead of the satellite/radar one in
	 * convLatLonToPointOriginal.
	 */
	private boolean isWaveAndWind = false;

	/**
	 * コンストラクタから呼ばれるメソッド。 インスタンス生成時の初期化処理を行う。
	 */
	private void init(Context context) {
		// 初回に１回だけロードすればOKなので、インスタンス生成時に回収する
		transPolarLoader = new SatRadTransPolarLoader(context);
	}

	public LocationMarkerView(Context context) {
		super(context);
		// In the layout editor the loader is not created, so transPolarLoader stays null and every
		// position lookup returns null.
		if (!isInEditMode()) {
			init(context);
		}
	}

	public LocationMarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
		}
	}

	public boolean isSticked() {
		return isSticked;
	}

	/**
	 * 現在地マーカーの位置を変更する
	 * 
	 * @param lat 緯度
	 * @param lon 経度
	 * @param mapWidth マップの横幅
	 * @param mapHeight マップの縦幅
	 */
	public void moveMarker(String id, String lat, String lon, int mapWidth, int mapHeight, boolean skipAnim, int scale) {
		// This return comes before the visibility change, so the marker keeps its current state.
		if (id == null || lat == null || lon == null || mapWidth == 0) {
			return;
		}

		// 一回透明にする
		setVisibility(View.INVISIBLE);

		// 計算
		PointF pointView;
		
		int width = getWidth();
		int height = getHeight();
		// A width of 0 means the view has not been laid out; returning here avoids dividing by it
		// in the height calculation and leaves the marker invisible.
		if (width == 0) {
			return;
		}

		// マーカーが大きすぎるのを一部調整
		int w = mapWidth / ((scale * 2) + 8);
		// w is mapWidth / (2·scale + 8), e.g. 540 px gives 67 at scale 0 and 45 at scale 2; h
		// keeps the view's current aspect ratio, so a 40×60 marker with w 67 gets h 100.
		int h = height * w / width;
		
		if (isWaveAndWind) {
			pointView = convLatLonToPoint(id, lat, lon, mapWidth);
		} else {
			pointView = convLatLonToPoint(id, lat, lon, mapWidth);
		}

		// Null when the loader, the table or the id entry is missing.
		if (pointView == null) {
			return;
		}

		// 計算
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);

		// 座標設定
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		// Margins put the marker's centre on the point, e.g. x 200 with w 67 gives leftMargin 167.
		lp.leftMargin = (int) (pointView.x - (w / 2));
		lp.topMargin = (int) (pointView.y - (h / 2));

		// 座標セット
		setLayoutParams(lp);

		// 雨雲はタテが切れてもOK
		if (( h / 3) < (lp.topMargin * -1)) {
			// Reached when more than a third of the height sticks out above the map: with h 100
			// that is topMargin below -33, i.e. a centre above y 17.
			setVisibility(View.GONE);
			return;
		}

		// The remaining checks hide the marker once its centre (margin plus half the size) lies
		// left of, right of or below the map.
		if ((w / 2) < (lp.leftMargin * -1)) {
			setVisibility(View.GONE);
			return;
		}

		if (mapWidth < lp.leftMargin + (w / 2)) {
			setVisibility(View.GONE);
			return;
		}

		if (mapHeight < lp.topMargin + (h / 2)) {
			setVisibility(View.GONE);
			return;
		}

		setVisibility(View.VISIBLE);
		
		// 現在置き
		if (!skipAnim) {
			// The grow animation runs over 500 ms; isSticked is set whether or not it runs.
			anim(true, true);
		}

		isSticked = true;
	}

	/**
	 * マーカーのアニメーション
	 * トグル
	 */
	public void anim() {
		// Toggle: a GONE marker grows from 0.1 to full size, any other state shrinks and ends
		// GONE, both with the short 250 ms timing.
		anim(getVisibility() == View.GONE, false);
	}

	/**
	 * アニメーション 消える時と現れる時でinterpolator要変 消えるアニメーションは終了時にgoneにする
	 * 
	 * @param init
	 */
	private void anim(boolean init, boolean appear) {
		// init picks the direction (grow or shrink) and appear picks the timing (500 or 250),
		// passed as ModScaleAnim's duration and offset arguments.
		float from = init ? 0.1f : 1.0f;
		float to = init ? 1.0f : 0.1f;
		int duration = appear ? 500 : 250;
		int offset = appear ? 500 : 250;
		
		// Made visible first so either direction can be seen; for a shrink, the listener below
		// restores GONE when the animation ends.
		setVisibility(View.VISIBLE);
		ModScaleAnim anim = new ModScaleAnim(from, to, duration, offset);
		anim.setInterpolator(new OvershootInterpolator());
		// アニメーション終わったらgoneにする
		if(!init) {
			anim.setAnimationListener(new ModAnimListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.GONE);
				}
			});
		}
		startAnimation(anim);
	}

	/** 表示マップからpxを算出 */
	private PointF convLatLonToPoint(String id, String lat, String lon,
			int mapWidth) {
		// Float.valueOf throws NumberFormatException for non-numeric text, and that propagates out
		// of moveMarker.
		PointF p = convLatLonToPointOriginal(id,
				Float.valueOf(lat).floatValue(),
				Float.valueOf(lon).floatValue());

		if (p == null) {
			return null;
		}

		// rescaling by mapsize/CONSTANT
		float sizeMap512 = mapWidth / 540.f;
		// The projection yields coordinates on a 540-px-wide base, e.g. with a 1080-px map (100,
		// 50) becomes (200, 100).
		float x = p.x * sizeMap512;
		float y = p.y * sizeMap512;

		return new PointF(x, y);
	}

	// スタティック地図
	private PointF convLatLonToPointOriginal(String id, float lat, float lon) {
		if (transPolarLoader == null) {
			return null;
		}

		SatRadTransPolar r = null;

		if (isWaveAndWind) {
			r = transPolarLoader.getWaveWindTransPolar(id);
		} else {
			r = transPolarLoader.getSatRadTransPolar(id);
		}

		if (r == null) {
			return null;
		}

		// The projection parameters are stored as strings and parsed on every call.
		float lon0 = Float.valueOf(r.getLon0_in()).floatValue();
		float lat1 = Float.valueOf(r.getLat1_in()).floatValue();
		float lat2 = Float.valueOf(r.getLat2_in()).floatValue();
		float x_lon0 = Float.valueOf(r.getX_lon0_in()).floatValue();

		// t and the raw n are tan(π/4 − φ/2) for lat1 and lat2; rescaling n to 492 / (n − t) puts
		// lat1 on the lon0 meridian at y 0 and lat2 at y 492.
		float t = (float) Math.tan(PAI_4 - ((lat1) * RAD_2));
		float n = (float) Math
				.tan(PAI_4 - (lat2 * RAD_2));
		n = 492 / (n - t);

		float yc = 0.0f;

		float tl = (float) Math.tan(PAI_4 - (lat * RAD_2));

		// The radius n·tl is turned by the longitude offset from lon0: its sine part shifts x from
		// x_lon0 and its cosine part minus t gives y, so (lat1, lon0) maps to (x_lon0, 0).
		float x = (float) (x_lon0 + (n * tl) * Math.sin((float) ((lon - lon0) * RAD)));
		float y = (float) (yc + (n * (tl * Math.cos((float) ((lon - lon0) * RAD)) - t)));

		return new PointF(x, y);
	}

	public void setWaveAndWind(boolean isWaveAndWind) {
		this.isWaveAndWind = isWaveAndWind;
	}

}
