/*
 * Debug screen whose buttons open other screens with fixed test input. The onClickButtonN methods
 * use the public (View) signature that android:onClick layout attributes bind to. Most of them
 * start one activity, some with hard-coded extras such as an area or camera ID. onCreate also
 * wires a SearchKeywordView and echoes the chosen keyword in a toast.
 */
package com.renvanix.rakuraku;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.renvanix.rakuraku.view.CustomDialog;
import com.renvanix.rakuraku.view.SearchKeywordView;

public class ActivityDebugMenu extends ActivityBase {

	private SearchKeywordView search_keyword_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_debugmenu);

		search_keyword_view = (SearchKeywordView) findViewById(R.id.search_keyword_view);
		// The view is initialised with this activity before its listener is attached. A finished
		// search only shows the keyword as a short toast, and cancel does nothing.
		search_keyword_view.initSearchKeywordView(this);
		search_keyword_view.setOnSearchKeywordListener(new SearchKeywordView.OnSearchKeywordListener() {

			@Override
			public void onFinished(String keyword) {
				Toast.makeText(ActivityDebugMenu.this, keyword,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Left empty, so tapping this button has no effect.
	 */
	public void onClickButton1(View v) {
	}

	public void onClickButton2(View v) {
		Intent i = new Intent(this, ActivityFcstWeekList.class);
		startActivity(i);
	}

	public void onClickButton3(View v) {
		Intent i = new Intent(this, ActivitySample.class);
		i.putExtra("title", getStr(R.string.sample));
		startActivity(i);
	}

	public void onClickButton4(View v) {
		Intent i = new Intent(this, ActivityDetailRadarSatellite.class);
		// radar_sat_mode picks the radar display, and area_id is fixed to "TOKYO" for testing.
		i.putExtra("radar_sat_mode", ActivityDetailRadarSatellite.MODE_RADAR);
		i.putExtra("area_id", "TOKYO");
		startActivity(i);
	}

	public void onClickButton5(View v) {
		Intent i = new Intent(this, ActivityDetailRadarSatellite.class);
		// Same screen as button 4, switched to satellite mode with the fixed area "KINKI".
		i.putExtra("radar_sat_mode", ActivityDetailRadarSatellite.MODE_SATELLITE);
		i.putExtra("area_id", "KINKI");
		startActivity(i);
	}

	public void onClickButton6(View v) {
		Intent i = new Intent(this, ActivityDetailWxChart.class);
		startActivity(i);
	}

	public void onClickButton7(View v) {
		Intent i = new Intent(this, ActivityDetailLivecam.class);
		i.putExtra("title", "東京タワー");
		// The title and camera ID are fixed so that one known live camera opens.
		i.putExtra("livecam_id", "410000116");
		startActivity(i);
	}

	public void onClickButton8(View v) {
		Intent i = new Intent(this, ActivityQuakeTsunami.class);
		// qt_mode selects the quake view; button 9 opens the same screen in tsunami mode.
		i.putExtra("qt_mode", ActivityQuakeTsunami.QT_MODE_QUAKE);
		startActivity(i);
	}

	public void onClickButton9(View v) {
		Intent i = new Intent(this, ActivityQuakeTsunami.class);
		i.putExtra("qt_mode", ActivityQuakeTsunami.QT_MODE_TSUNAMI);
		startActivity(i);
	}

	public void onClickButton10(View v) {
		Intent i = new Intent(this, ActivityGraph.class);
		startActivity(i);
	}

	public void onClickButton11(View v) {
		Intent i = new Intent(this, ActivitySetting.class);
		startActivity(i);
	}

	public void onClickButton12(View v) {
		Intent i = new Intent(this, ActivityTestRadSat.class);
		startActivity(i);
	}

	public void onClickButton13(View v) {
		Intent i = new Intent(this, ActivityViewControl.class);
		startActivity(i);
	}

	public void onClickButton14(View v) {
		Intent i = new Intent(this, ActivityPinpoint.class);
		startActivity(i);
	}

	public void onClickButton15(View v) {
		Intent i = new Intent(this, ActivityFcst10m.class);
		startActivity(i);
	}

	public void onClickButton16(View v) {
		Intent i = new Intent(this, ActivityFcst10mSend.class);
		startActivity(i);
	}

	public void onClickButton17(View v) {
		Intent i = new Intent(this, ActivityCardDeck2.class);
		startActivity(i);
	}

	public void onClickButton18(View v) {
		Intent i = new Intent(this, ActivityTelopCheck.class);
		startActivity(i);
	}

	public void onClickButton19(View v) {
		// Shows a three-button CustomDialog whose handlers are all empty. The title is the "no"
		// string and the message comes from R.string.msg_fcst10m_send.
		CustomDialog dlg = new CustomDialog(this);
		dlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.setNeutralButton("後で", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.setTitle(R.string.no);
		dlg.setMessage(getStr(R.string.msg_fcst10m_send));
		dlg.show();
	}

	public void onClickButton20(View v) {
		Intent i = new Intent(this, ActivityTestLocation.class);
		startActivity(i);
	}
	
	public void onClickButton21(View v) {
		Intent i = new Intent(this, ActivityAddCard2.class);
		startActivity(i);
	}

	/**
	 * Empty reload hook; this menu has nothing to refresh.
	 */
	@Override
	void doReload() {
	}

	@Override
	protected void finishActivity() {
		// Closes with plain finish(), without hiding the keyboard or calling finishAnim as the
		// other screens do.
		finish();
	}
}
