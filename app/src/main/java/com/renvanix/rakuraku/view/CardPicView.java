/*
 * Holds one card's picture with optional background and line overlays, a time indicator and a
 * location marker. initCardPicView must run after inflation to look up the children. reset() then
 * hides them all, and setImage, setBackground, setDateAndTime and moveMarker each show or update
 * their own part. setImageAlign should be called before setImage, which reads it to choose between
 * a matrix-aligned and a stretched image.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.util.UtilImage;
import com.renvanix.rakuraku.util.UtilImage.AlignType;
import com.renvanix.rakuraku.view.CardBaseView.CardType;

public class CardPicView extends FrameLayout {

    /**
     * Read by setImage; NONE stretches the bitmap to fill the view.
     */
    private AlignType imageAlign;

    private ImageView card_pic;
    private ImageView card_pic_bg;
    private ImageView card_pic_line;
    private TimeIndicator time_indicator;
    private LocationMarkerView location_marker;

    /*
     * それぞれのコンストラクタ
     */
    public CardPicView(Context context) {
        super(context);
    }

    public CardPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initCardPicView() {
        find();
    }

    private void find() {
        card_pic = findViewById(R.id.card_pic);
        card_pic_bg = findViewById(R.id.card_pic_bg);
        card_pic_line = findViewById(R.id.card_pic_line);
        time_indicator = findViewById(R.id.time_indicator);
        location_marker = findViewById(R.id.location_marker);
    }

    /**
     * Dereferences each child without null checks, so initCardPicView must have run. The marker is
     * made INVISIBLE rather than GONE, so it keeps its layout space.
     */
    public void reset() {
        card_pic.setVisibility(View.GONE);
        card_pic_bg.setVisibility(View.GONE);
        card_pic_line.setVisibility(View.GONE);
        time_indicator.setVisibility(View.GONE);
        location_marker.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns without moving when address is null or equals the literal 現在地. Otherwise the
     * marker's wave-and-wind style is switched on only for CardType.WAVE_WIND.
     */
    public void moveMarker(CardType type, String address, String ido, String keido, int pos_x, int pos_y) {
        if (address == null) {
            return;
        }
        if (address.equals("現在地")) {
            return;
        }
        if (location_marker != null) {
            location_marker.setWaveAndWind(type == CardType.WAVE_WIND);
            location_marker.moveMarker(address, ido, keido, pos_x, pos_y, true, 0);
        }
    }

    public boolean setImage(Bitmap bmp) {
        if (card_pic == null) {
            return false;
        }

        if (bmp != null && imageAlign != AlignType.NONE) {
            // The target rect is a square with the view's width on both sides, whatever the view's
            // height; e.g. a 300 px wide view gives 0,0 to 300,300.
            Rect r = new Rect();
            r.bottom = card_pic.getWidth();
            r.right = card_pic.getWidth();
            Matrix m = UtilImage.createImageAlignMatrix(imageAlign, bmp, r);
            card_pic.setScaleType(ScaleType.MATRIX);
            card_pic.setImageMatrix(m);

        } else {
            // Also taken for a null bitmap, which clears the picture but still leaves the view
            // visible; the method then returns false.
            card_pic.setScaleType(ScaleType.FIT_XY);
        }
        card_pic.setImageBitmap(bmp);
        card_pic.setVisibility(VISIBLE);

        return (bmp != null);
    }

    public void setImageAlign(AlignType align) {
        imageAlign = align;
    }

    /**
     * A resource id of 0 skips that layer and leaves its current image and visibility as they
     * were.
     */
    public void setBackground(int resid_bg, int resid_line) {
        if (card_pic_bg != null && resid_bg != 0) {
            card_pic_bg.setImageResource(resid_bg);
            card_pic_bg.setVisibility(VISIBLE);
        }
        if (card_pic_line != null && resid_line != 0) {
            card_pic_line.setImageResource(resid_line);
            card_pic_line.setVisibility(VISIBLE);
        }
    }

    public void setDateAndTime(CardType type, String date_str) {
        if (time_indicator == null) {
            return;
        }

        // A null or empty date resets the indicator instead of showing text.
        if (date_str != null && !date_str.equals("")) {
            time_indicator.setTextFromCardDeck(type, date_str, true);
        } else {
            time_indicator.reset();
        }
    }

}
