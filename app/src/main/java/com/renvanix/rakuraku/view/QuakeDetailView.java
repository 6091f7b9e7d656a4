/*
 * Shows one earthquake's details in four rows (spot, max rank, magnitude, depth), each made of a
 * value text, a title view and a separator line. initQuakeDetailView must run once the children
 * are inflated; it caches the value views and hides the more-detail button. setValue then writes
 * all four rows, hides any whose value is empty, and reveals the layout. The handler field is only
 * read by isInitialized.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.util.UtilTouch;

@SuppressWarnings("deprecation")
public class QuakeDetailView extends RelativeLayout {

    /**
     * Non-null once initQuakeDetailView has run. isInitialized depends on this, so it must stay
     * set there.
     */
    private Handler handler = null;

    private TextView quake_spot = null;
    private TextView quake_maxrank = null;
    private TextView quake_spotmag = null;
    private TextView quake_spotdep = null;
    /**
     * This is cast to RelativeLayout in find. The layout must declare button_more_detail as a
     * RelativeLayout, or find throws ClassCastException.
     */
    private RelativeLayout button_more_detail = null;

    private static final int GONE = View.GONE;

    public QuakeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after the children exist, since find() looks them up. isInitialized() reports
     * whether this has run.
     */
    public void initQuakeDetailView () {
        handler = new Handler();
        find();
    }

    private void find () {
        quake_spot = (TextView) findViewById(R.id.quake_spot);
        quake_maxrank = (TextView) findViewById(R.id.quake_maxrank);
        quake_spotmag = (TextView) findViewById(R.id.quake_spotmag);
        quake_spotdep = (TextView) findViewById(R.id.quake_spotdep);
        button_more_detail = (RelativeLayout) findViewById(R.id.button_more_detail);
        // The more-detail button stays hidden until a non-null listener is given.
        button_more_detail.setVisibility(GONE);
    }

    public boolean isInitialized() {
        return handler != null;
    }

    /**
     * Must run after initQuakeDetailView. Before that button_more_detail is null, so a non-null
     * listener would cause a NullPointerException.
     */
    public void setOnMoreDetaiClickListener (OnClickListener listener) {
        // A null listener leaves the button as it was.
        if (listener==null) {   return;   }
        button_more_detail.setVisibility(VISIBLE);
        UtilTouch.changeBackground(button_more_detail, R.drawable.button_detail, R.drawable.button_detail_on);
        button_more_detail.setOnClickListener(listener);
    }

    /**
     * Each empty field hides its value, title and separator line; a non-empty field shows them
     * again.
     */
    public void setValue (String spot, String maxrank, String spotmag, String spotdep) {
        // Calling this before initQuakeDetailView throws a NullPointerException, because the
        // cached value views are still null.
        setSpot(spot);
        setMaxrank(maxrank);
        setSpotmag(spotmag);
        setSpotdep(spotdep);
        // show comes after all four rows are set, so any fade reveals the final set of visible
        // rows.
        show ();
    }

    private void setSpot (String spot) {
        // The text is written even when it is empty. A hidden row therefore keeps no earlier value
        // that could reappear later.
        quake_spot.setText(spot);
        if (isEmpty(spot)) {
            quake_spot.setVisibility(GONE);
            // quake_x is hidden and shown with this row, in the place where the other rows use
            // their *_title view.
            findViewById(R.id.quake_x).setVisibility(GONE);
            findViewById(R.id.line1).setVisibility(GONE);
        } else {
            quake_spot.setVisibility(VISIBLE);
            findViewById(R.id.quake_x).setVisibility(VISIBLE);
            findViewById(R.id.line1).setVisibility(VISIBLE);
        }
    }

    /**
     * Same pattern as setSpot: value, title and separator move together. Each row has its own
     * separator: line2 belongs to max rank, line3 to magnitude and line4 to depth.
     */
    private void setMaxrank (String maxrank) {
        quake_maxrank.setText(maxrank);
        if (isEmpty(maxrank)) {
            quake_maxrank.setVisibility(GONE);
            findViewById(R.id.quake_maxrank_title).setVisibility(GONE);
            findViewById(R.id.line2).setVisibility(GONE);
        } else {
            quake_maxrank.setVisibility(VISIBLE);
            findViewById(R.id.quake_maxrank_title).setVisibility(VISIBLE);
            findViewById(R.id.line2).setVisibility(VISIBLE);
        }
    }

    private void setSpotmag (String spotmag) {
        quake_spotmag.setText(spotmag);
        if (isEmpty(spotmag)) {
            quake_spotmag.setVisibility(GONE);
            findViewById(R.id.quake_spotmag_title).setVisibility(GONE);
            findViewById(R.id.line3).setVisibility(GONE);
        } else {
            quake_spotmag.setVisibility(VISIBLE);
            findViewById(R.id.quake_spotmag_title).setVisibility(VISIBLE);
            findViewById(R.id.line3).setVisibility(VISIBLE);
        }
    }

    private void setSpotdep (String spotdep) {
        quake_spotdep.setText(spotdep);
        if (isEmpty(spotdep)) {
            quake_spotdep.setVisibility(GONE);
            findViewById(R.id.quake_spotdep_title).setVisibility(GONE);
            findViewById(R.id.line4).setVisibility(GONE);
        } else {
            quake_spotdep.setVisibility(VISIBLE);
            findViewById(R.id.quake_spotdep_title).setVisibility(VISIBLE);
            findViewById(R.id.line4).setVisibility(VISIBLE);
        }
    }

    /**
     * Only null and "" count as empty; whitespace is shown as text.
     */
    private boolean isEmpty(String text) {
        // Null is checked before equals, so a null value hides the row instead of throwing.
        if (text==null) { return true; }
        if (text.equals("")) { return true; }
        return false;
    }

    private void show () {
        // Fades in only when the view first becomes visible; later calls do not restart the fade.
        if (getVisibility()==VISIBLE) {   return;   }
        setVisibility(VISIBLE);
        startAnimation(new ModAlphaAnim(0, 1, 0, 500));
    }

}
