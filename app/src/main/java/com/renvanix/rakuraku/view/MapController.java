/*
 * Zoom-out/zoom-in button bar for the map tabs that steps through a list of area ids running from
 * the current area up through its parents. initMapController must be called after inflation: it
 * picks the area table for the mode (or, for TYPHOON, a fixed two-entry list), binds the child
 * buttons and sets the starting button states. setAreaId fills the list by following parent links.
 * mapScale indexes that list, rising on zoom out and falling on zoom in; each step refreshes both
 * buttons and sends the listener the new area id, its title and the scale. Touch events only swap
 * pressed/unpressed backgrounds, while clicks do the zooming.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.common.PrefInfo;
import com.renvanix.rakuraku.common.PrefInfoLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * MapControllerクラス。<br>
 * 気象衛星タブ、雨雲レーダタブ、波風タブ、台風タブ表示地域拡大縮小ボタン
 * 
 */
public class MapController extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
	
	public interface OnMapControllerListener {
		public void onClickedZoomOut(String areaId, String title, int mapScale);
		public void onClickedZoomIn(String areaId, String title, int mapScale);
	}
	
	public enum MapControllerMode {
		RADAR,
		SATELLITE, 
		WAVE_WIND,
		TYPHOON, 
	}
	/**
	 * Besides choosing the area table, the mode decides whether changeBg uses colours or the
	 * wave/wind drawables.
	 */
	private MapControllerMode mapControllerMode;
	
	// logic
	private HashMap<String, PrefInfo> prefInfoHash;	// 国内地域情報ハッシュ
	private PrefInfoLoader prefInfoLoader = null;
	private OnMapControllerListener onMapControllerListener;
	/**
	 * Index 0 is the area passed to setAreaId and later entries are its ancestors, so a higher
	 * index is a wider map.
	 */
	private ArrayList<String> mapArray = new ArrayList<String>();
	/**
	 * 0 is the most zoomed-in entry of mapArray.
	 */
	private int mapScale = 0;

	// ui
	private Resources res;

	private RelativeLayout button_zoomout;
	private RelativeLayout button_zoomin;
	
	private ImageView zoomout_icon;
	private ImageView zoomout_label;
	private ImageView zoomin_icon;
	private ImageView zoomin_label;
	
	// コンストラクタ。
	public MapController(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
		}
	}
	
	public boolean isLowestLevel() {
		return (0 == mapScale);
	}

	public int getMapScale() {
		return mapScale;
	}
	
	/**
	 * Appends areaId and up to three ancestors, e.g. A → B → C with an empty parent gives [A, B,
	 * C]. An id missing from the table ends the walk with the entries found so far kept. Repeated
	 * calls append to the existing list, and nothing is added until initMapController has loaded a
	 * table.
	 */
	public void setAreaId(String areaId) {
		if (prefInfoHash == null) {
			return;
		}
		
		// 上階層を最大4つまで取得
		for(int i = 0; i < 4; i++) {
			if (prefInfoHash.containsKey(areaId)) {
				mapArray.add(areaId);
				PrefInfo info = prefInfoHash.get(areaId);
				areaId = info.getParent();
				
				if (areaId == null || areaId.equals("")) {
					break;
				}

			} else {
				return;
			}
		}
	}

	/**
	 * コンストラクタから呼ばれるメソッド。 インスタンス生成時の初期化処理を行う。
	 */
	private void init(Context context) {
		// リソース
		res = context.getResources();
		
		// ロード
		prefInfoLoader = new PrefInfoLoader(context);
	}

	/**
	 * 外部から呼ばれる物。 初期化処理を行う。必ず呼ぶこと！
	 */
	public void initMapController(
			MapControllerMode mode, 
			OnMapControllerListener onMapControllerListener) {
		// モード保持
		this.mapControllerMode = mode;
		
		// リスナ
		this.onMapControllerListener = onMapControllerListener;
		
		// 地図用データ構造一回だけ作る
		switch(mode) {
		// Each mode loads its own table; TYPHOON leaves prefInfoHash null, so getTitle returns
		// null there.
		case RADAR:
			prefInfoHash = prefInfoLoader.getPrefHashRadar();
			break;
		case SATELLITE:
			prefInfoHash = prefInfoLoader.getPrefHashSatellite();
			break;
		case WAVE_WIND:
			prefInfoHash = prefInfoLoader.getPrefHashWaveWind();
			break;
		case TYPHOON:
			initForTyphoon();
			break;
		default:
			break;
		}
	
		// ViewにIDをふる
		findView();
		
		// setListener
		setListener();

		// 初期ボタンのセット
		if (mode == MapControllerMode.TYPHOON) {
			// TYPHOON starts at scale 1, the last of its two entries, so zoom out is off; other
			// modes start at 0, so zoom in is off, and zoom out keeps its layout state until the
			// first zoom.
			setEnabledZoomOut(false);
		} else {
			setEnabledZoomIn(false);
		}
	}
	
	private void initForTyphoon() {
		// Index 0 is the close-up view and index 1 the wide one.
		mapArray.add("ZOOM");
		mapArray.add("WIDE");
		mapScale = 1;
	}

	private void findView() {
		// These ids must exist among the children, or setListener fails on a null button.
		button_zoomout = (RelativeLayout) findViewById(R.id.button_zoomout);
		button_zoomin = (RelativeLayout) findViewById(R.id.button_zoomin);
		
		zoomout_icon = (ImageView) findViewById(R.id.zoomout_icon);
		zoomout_label = (ImageView) findViewById(R.id.zoomout_label);
		
		zoomin_icon = (ImageView) findViewById(R.id.zoomin_icon);
		zoomin_label = (ImageView) findViewById(R.id.zoomin_label);
	}
	
	private void zoomButtonControl() {
		// zoomout
		setEnabledZoomOut(mapScale < (mapArray.size() - 1));
		// zoomin
		setEnabledZoomIn(mapScale != 0);
	}
	
	private void setEnabledZoomOut(boolean enabled) {
		// Guards calls made before findView has bound the views.
		if (button_zoomout == null) {
			return;
		}
		button_zoomout.setEnabled(enabled);
		zoomout_icon.setImageResource(enabled ? R.drawable.zoomout_icon : R.drawable.zoomout_icon_disable);
		zoomout_label.setImageResource(enabled ? R.drawable.zoomout_label : R.drawable.zoomout_label_disable);
	}
	
	private void setEnabledZoomIn(boolean enabled) {
		if (button_zoomin == null) {
			return;
		}
		button_zoomin.setEnabled(enabled);
		zoomin_icon.setImageResource(enabled ? R.drawable.zoomin_icon : R.drawable.zoomin_icon_disable);
		zoomin_label.setImageResource(enabled ? R.drawable.zoomin_label : R.drawable.zoomin_label_disable);
	}
	
	/**
	 * イベントをViewにセットする。
	 */
	private void setListener() {
		changeBg(button_zoomout, false);
		button_zoomout.setOnClickListener(this);
		button_zoomout.setOnTouchListener(this);
		
		changeBg(button_zoomin, false);
		button_zoomin.setOnClickListener(this);
		button_zoomin.setOnTouchListener(this);
	}

	private void zoomout() {
		// At the widest entry nothing changes and no notification is sent.
		if(mapScale >= (mapArray.size() - 1)) {
			return;
		}

		mapScale++;

		// ボタンの表示を変更
		zoomButtonControl();		
		notifyChangeArea(true);
	}

	private void zoomin() {
		// Zoom in is disabled at scale 0 by zoomButtonControl, so a click normally arrives at
		// scale 1 or more; e.g. scale 2 drops to 1 and reports mapArray[1].
		if(mapScale < 0) {
			return;
		}

		mapScale--;

		// ボタンの表示を変更
		zoomButtonControl();		
		notifyChangeArea(false);
	}

	private int getColor(int resId) {
		if (res == null) {
			// Red is returned when resources were never loaded, as in the layout editor.
			return Color.RED;
		}
		return res.getColor(resId);
	}
	
	// zoomが必要な場合に飛ばすこと！
	private void notifyChangeArea(boolean zoomout) {
		if(onMapControllerListener == null) {
			return;
		}
		
		// mapScale has already been changed, so this is the area being moved to.
		String areaId = mapArray.get(mapScale);
		String title = getTitle(areaId);

		if (zoomout) {
			onMapControllerListener.onClickedZoomOut(areaId, title, mapScale);
		} else {
			onMapControllerListener.onClickedZoomIn(areaId, title, mapScale);
		}
	}
	
	public String getTitle(String areaId) {
		if (prefInfoHash != null && prefInfoHash.containsKey(areaId)) {
			PrefInfo info = prefInfoHash.get(areaId);
			return info.getTitle();
		}
		
		return null;
	}
	
	/**
	 * Wave/wind uses left and right shaped drawables for the two buttons; the other modes only
	 * swap a background colour.
	 */
	private static final int RES_ID_LEFT_OFF = R.drawable.map_controller_left_off;
	private static final int RES_ID_LEFT_ON = R.drawable.map_controller_left_on;
	private static final int RES_ID_RIGHT_OFF = R.drawable.map_controller_right_off;
	private static final int RES_ID_RIGHT_ON = R.drawable.map_controller_right_on;
	private static final int RES_ID_BGCOLOR_OFF = R.color.button_zoom_bg;
	private static final int RES_ID_BGCOLOR_ON = R.color.button_zoom_bg_on;
	private void changeBg(View v, boolean flg) {
		// 直接リソース指定
		if (mapControllerMode != MapControllerMode.WAVE_WIND) {
			v.setBackgroundColor(getColor(flg ? RES_ID_BGCOLOR_ON : RES_ID_BGCOLOR_OFF));
			return;
		}
		// 波風だけ処理
		if (v == button_zoomout) {
			v.setBackgroundResource(flg ? RES_ID_LEFT_ON : RES_ID_LEFT_OFF);
		} else {
			v.setBackgroundResource(flg ? RES_ID_RIGHT_ON : RES_ID_RIGHT_OFF);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == button_zoomout) {
			zoomout();
		} else if (v == button_zoomin) {
			zoomin();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the click listener still fire; CANCEL falls through to UP so the
		// pressed look is cleared even when no click follows.
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			changeBg(v, true);
			break;
		case MotionEvent.ACTION_CANCEL:
			// スクロールした時などに折り返さない場合CANCEL
		case MotionEvent.ACTION_UP:
			changeBg(v, false);
			break;
		default:
			break;
		}
		return false;
	}
}
