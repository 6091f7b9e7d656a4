/*
 * Shows a floating snapshot of a list row in its own window while that row is dragged. setPosition
 * captures the row into a bitmap and adds this view to the window manager at the row's place.
 * replacePosition moves the window by the finger's offset from the starting point, and
 * setDefaultPosition restores the row's background and removes the window. The dragging flag
 * ignores moves and removals while nothing is shown, and makes a new setPosition remove the old
 * popup first.
 */
package com.renvanix.rakuraku.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.renvanix.rakuraku.R;

/**
 * リストの行をドラッグした時に表示されるポップアップビュー
 * 
 */
public class PopupView extends ImageView {
    private static final Config DRAG_BITMAP_CONFIG = Config.ARGB_8888;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private boolean dragging = false;
    private int[] itemLocation = new int[2];
    private int baseX;
    private int baseY;
    private View itemView;
    private static final int Y_GAP = 0;
    private int defaultColor = 0;

    public PopupView(Context context) {
        super(context);
        defaultColor = context.getResources().getColor(R.color.setting_base_color);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initLayoutParams();
    }

    public void setPosition(int x, int y, View itemView) {
        // Removes a popup still shown from an earlier drag, so the view is never added to the
        // window manager twice.
        if (dragging) {
            setDefaultPosition();
        }

        baseX = x;
        baseY = y;

        this.itemView = itemView;

        this.itemView.getLocationInWindow(itemLocation);
        // The row's background is cleared before the snapshot. setDefaultPosition later sets it to
        // setting_base_color, not to whatever it was before.
        this.itemView.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));

        setBitmap(this.itemView);

        updateLayoutParams(x, y);
        windowManager.addView(this, layoutParams);

        dragging = true;
    }

    public void replacePosition(int x, int y) {
        if (!dragging) {
            return;
        }

        updateLayoutParams(x, y);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void setDefaultPosition() {
        if (!dragging) {
            return;
        }

        itemView.setBackgroundColor(defaultColor);
        windowManager.removeView(this);

        dragging = false;
    }

    private void setBitmap(View itemView) {
        // The bitmap is 1.2 times the row in each direction: for a 600 × 100 row it is 720 × 120,
        // with the row drawn at its top-left.
        Bitmap dragBitmap = Bitmap.createBitmap((int) (itemView.getWidth() * 1.2),
                (int) (itemView.getHeight() * 1.2), DRAG_BITMAP_CONFIG);
        Canvas bitmapCanvas = new Canvas();
        bitmapCanvas.setBitmap(dragBitmap);
        itemView.draw(bitmapCanvas);
        setImageBitmap(dragBitmap);
        setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
    }

    private void initLayoutParams() {
        layoutParams = new LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        // The window is neither focusable nor touchable, so touches pass through to the list
        // underneath, which keeps receiving the move events that drive the drag.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE
                | LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
    }

    private void updateLayoutParams(int x, int y) {
        // The window starts at the row's window location and then moves by the finger's offset
        // from baseX/baseY. Example: with the row at y 300 and the drag begun at y 250, a finger
        // at 280 gives y 330.
        layoutParams.x = itemLocation[0] + x - baseX;
        layoutParams.y = itemLocation[1] + y - baseY - Y_GAP;
    }
}
