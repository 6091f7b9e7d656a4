/*
 * Shows the user's cards as a draggable list between an inflated header and footer, filled from
 * the shared PreferenceDataManager, and closes through the back button in the footer layout. The
 * list data is read once in onCreate and handed back to PreferenceDataManager.uploadPreferenceData
 * every time window focus changes, whether gained or lost.
 */
package com.renvanix.rakuraku;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.renvanix.rakuraku.loader.BlockingHttpLoader;
import com.renvanix.rakuraku.preference.DragListAdapter;
import com.renvanix.rakuraku.preference.DragListView;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.view.ButtonBack;

public class ActivityPreference extends ActivityBase implements View.OnClickListener {
    private ButtonBack button_back;
    private PreferenceDataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // タイトルバーなし
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        // The no-title feature is requested first because Android only accepts window features
        // before the content view is set.
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_preference );

        final DragListAdapter dragListAdapter = new DragListAdapter(this);
        final DragListView dragListView = (DragListView)findViewById(R.id.preferenceList);

        dataManager = PreferenceDataManager.getInstance();
        dragListAdapter.setItemList(dataManager.getPreferenceList(this));
        // The row count is passed separately from the adapter's list, and both come from
        // getPreferenceList.
        dragListView.setSizeOfList(dataManager.getPreferenceList(this).size());
        View headerView = generateHeaderView();
        // The header is added with isSelectable false, and both header and footer are added before
        // setAdapter, the order that older ListView versions require.
        dragListView.addHeaderView(headerView, null, false);
        View footerView = generateFooterView();
        dragListView.addFooterView(footerView);
        dragListView.setAdapter(dragListAdapter);

        button_back = (ButtonBack)findViewById(R.id.activity_preference_footer_button);
        button_back.setOnClickListener(this);

        dragListView.setHeightOfRow(dragListAdapter.getHeightOfRow());

        BlockingHttpLoader.count(this, "cardrearrange", false);
    }

    private View generateHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.preference_header, null);
    }

    private View generateFooterView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.preference_footer, null);
    }

    @Override
    void doReload() {

    }

    @Override
    public void onClick(View v) {
        this.finishActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both focus gain and focus loss, so the list is uploaded when the screen first
        // appears and again when it is left or covered.
        dataManager.uploadPreferenceData(this, false, false);
    }

    @Override
    protected void finishActivity() {
        this.finishAnim();
    }
}
