/*
 * Test screen with two lists built from one PrefInfoLoader: radar entries whose isPref is true on
 * the left, and satellite entries whose isArea is true on the right. Each row is labelled with the
 * entry's title and id. onCreate first filters each source list into arrayRad or arraySat and only
 * then fills the adapter from that filtered list, so a row position indexes the matching filtered
 * list. Tapping a row calls gotoRad or gotoSat, which start ActivityDetailRadarSatellite with the
 * mode and that entry's id as extras.
 */
package com.renvanix.rakuraku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvanix.rakuraku.common.PrefInfo;
import com.renvanix.rakuraku.common.PrefInfoLoader;

import java.util.ArrayList;

public class ActivityTestRadSat extends Activity {

    private ListView listview_left;
    private ListView listview_right;

    /**
     * Filtered lists whose order matches the rows of the left and right lists; the click handlers
     * index into them by position.
     */
    private ArrayList<PrefInfo> arrayRad = new ArrayList<PrefInfo>();
    private ArrayList<PrefInfo> arraySat = new ArrayList<PrefInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_rad_sat);

        listview_left = (ListView) findViewById(R.id.listview_left);
        listview_right = (ListView) findViewById(R.id.listview_right);

        // A single loader supplies both the radar and the satellite source lists.
        PrefInfoLoader prefInfoLoader = new PrefInfoLoader(this);
        ArrayList<PrefInfo> prefArrayRadar = prefInfoLoader.getPrefArrayRadar();
        ArrayList<PrefInfo> prefArraySatellite = prefInfoLoader.getPrefArraySatellite();

        for (int i=0; i<prefArrayRadar.size(); i++) {
            PrefInfo prefInfo = prefArrayRadar.get(i);
            if (prefInfo.isPref()) {
                arrayRad.add(prefInfo);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (int i=0; i<arrayRad.size(); i++) {
            PrefInfo prefInfo = arrayRad.get(i);
            // Always true here, since arrayRad holds only isPref entries. If this check ever
            // dropped an item, the rows would shift against arrayRad and gotoRad would send the
            // wrong id.
            if (prefInfo.isPref()) {
                adapter.add(prefInfo.getTitle() + " : " + prefInfo.getId());
            }
        }
        listview_left.setAdapter(adapter);
        listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, int pos, long id) {
                gotoRad(pos);
            }
        });

        for (int i=0; i<prefArraySatellite.size(); i++) {
            PrefInfo prefInfo = prefArraySatellite.get(i);
            if (prefInfo.isArea()) {
                arraySat.add(prefInfo);
            }
        }

        ArrayAdapter<String> adapterSat = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (int i=0; i<arraySat.size(); i++) {
            PrefInfo prefInfo = arraySat.get(i);
            // Same test as the filter above; the two must agree to keep right-list row positions
            // aligned with arraySat.
            if (prefInfo.isArea()) {
                adapterSat.add(prefInfo.getTitle() + " : " + prefInfo.getId());
            }
        }
        listview_right.setAdapter(adapterSat);
        listview_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, int pos, long id) {
                gotoSat(pos);
            }
        });
    }

    /**
     * pos is a left-list row position and is used directly as an arrayRad index.
     */
    public void gotoRad(int pos) {
        Intent intent = new Intent(this, ActivityDetailRadarSatellite.class);
        // mode 0: radar
        intent.putExtra("radar_sat_mode", ActivityDetailRadarSatellite.MODE_RADAR);
        intent.putExtra("area_id", arrayRad.get(pos).getId());
        startActivity(intent);
    }

    public void gotoSat(int pos) {
        Intent intent = new Intent(this, ActivityDetailRadarSatellite.class);
        // mode 1: satellite
        intent.putExtra("radar_sat_mode", ActivityDetailRadarSatellite.MODE_SATELLITE);
        intent.putExtra("area_id", arraySat.get(pos).getId());
        startActivity(intent);
    }
}
