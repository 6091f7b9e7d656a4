/*
 * Shows a shindo string and a point string in two child TextViews that it looks up by id.
 * initQuakePointDataView must run after the children are inflated, since it finds them only when
 * called. A label missing from the layout is skipped rather than failing.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;

//----------------------------------------------------------------------------------------------------
//
/**
 *      ポイントのデータ表示View
 *
 */
public class QuakePointDataView extends RelativeLayout {

    //====================================================================================================
    //  Constructor
    //====================================================================================================
    public QuakePointDataView(Context context) {
        super(context);
    }

    public QuakePointDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //====================================================================================================
    //  public関数
    //====================================================================================================
    public void initQuakePointDataView (String shindo, String point) {
        // Looks both labels up again on every call, so repeated calls refresh them and always use
        // the current children. Until the first call both fields stay null. A null lookup leaves
        // that label untouched while the other is still set.
        text_shindo = (TextView) findViewById(R.id.text_shindo);
        text_point = (TextView) findViewById(R.id.text_point);
        if (text_shindo!=null) {
            text_shindo.setText(shindo);
        }
        if (text_point!=null) {
            text_point.setText(point);
        }
    }

    //====================================================================================================
    //  private member
    //====================================================================================================
    private TextView text_shindo = null;
    private TextView text_point = null;
}
