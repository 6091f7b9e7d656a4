/*
 * Turns a ListView into one whose rows can be rearranged by press-and-hold then drag.
 * DragListAdapter holds and reorders the data, and PopupView shows the floating image of the row.
 * If a touch stays within a tenth of the view's width of its start for more than 200 ms, a drag
 * begins: the row under the original down point is marked in the adapter and copied into the
 * popup. Later moves shift the row to the position under the finger, move the popup and
 * auto-scroll near the top and bottom edges. Up, cancel and outside events end the drag, and
 * events not used for dragging go to the ordinary ListView handling.
 */
package com.renvanix.rakuraku.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragListView extends ListView {

    private static final String TAG = "DragListView";

    private PopupView popupView;
    private int heightOfRow;
    private int sizeOfList;
    private boolean isDragging = false;
    /**
     * Time of the last ACTION_DOWN in milliseconds; reset to 0 when the gesture ends.
     */
    private long timemillStart;
    /**
     * Half-width in pixels of the square around the down point inside which the finger must stay
     * to start a drag. Until onWindowFocusChanged sets it, it is 0, the strict comparisons in
     * onTouchEvent can never all hold, and no drag can start.
     */
    private int threshold = 0;
    private boolean isStillTouching = false;
    /**
     * isDrag records that the long press was accepted for this gesture; isDragging records that a
     * row was actually picked up, which setPosition can refuse.
     */
    private boolean isDrag = false;
    private int startX = 0;
    private int startY = 0;
    private DragListAdapter adapter;
    private MotionEvent dragEvent;

    /**
     * Pixels by which the anchor row is shifted per move event while auto-scrolling. The fast step
     * applies in the outer eighth of the view's height, the slow one in the rest of the outer
     * quarter.
     */
    private static final int SCROLL_FAST = 25;
    private static final int SCROLL_SLOW = 8;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        popupView = new PopupView(context);
        setClickable(false);
        setFocusable(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.d(TAG, "view width:" + String.valueOf(this.getWidth()));
        // Example: a view 720 px wide gives a threshold of 72 px on either side of the down point.
        threshold = this.getWidth() / 10;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only a DragListAdapter is accepted, because drags call its setPosition, replaceElement
        // and setDefaultPosition; anything else throws at once.
        if (adapter instanceof DragListAdapter) {
            super.setAdapter(adapter);
            this.adapter = (DragListAdapter) adapter;
        } else {
            throw new RuntimeException("Given argument is not instance of DragListAdapter.");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouchEvent = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isStillTouching = true;
            startX = (int) event.getX();
            startY = (int) event.getY();
            timemillStart = System.currentTimeMillis();
            // Keeps a copy of the down event, so the drag starts from where the finger first
            // landed rather than where it is when the hold is recognised.
            setMotionEvent(event);
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isDrag) {
                isTouchEvent = replacePosition(event);
            } else {
                // Example: with threshold 72, a finger pressed at (300, 400) must still be within
                // x 229..371 and y 329..471 when a move arrives after 200 ms to start a drag.
                if (timemillStart < System.currentTimeMillis() - 200 && isStillTouching) {
                    // Outside the square nothing starts on this move and the event goes to
                    // ListView; the test is repeated on the next move.
                    if (startX + threshold > (int) event.getX()
                            && (int) event.getX() > startX - threshold && startY + threshold > (int) event.getY()
                            && (int) event.getY() > startY - threshold) {
                        setPosition(dragEvent);
                        isDrag = true;
                    }
                } else {
                    // Within the first 200 ms, replacePosition returns false unless a row is
                    // already being dragged, so the move falls through to ListView scrolling.
                    isTouchEvent = replacePosition(event);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clears all gesture state and drops the dragged row; CANCEL and OUTSIDE below do
            // exactly the same.
            startX = 0;
            startY = 0;
            isStillTouching = false;
            isDrag = false;
            timemillStart = 0;
            isTouchEvent = setDefaultPosition(event);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            startX = 0;
            startY = 0;
            isStillTouching = false;
            isDrag = false;
            timemillStart = 0;
            isTouchEvent = setDefaultPosition(event);
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            startX = 0;
            startY = 0;
            isStillTouching = false;
            isDrag = false;
            timemillStart = 0;
            isTouchEvent = setDefaultPosition(event);
        }
        // Events that did not drive a drag are handed to ListView so ordinary scrolling keeps
        // working. The method still returns true for every event.
        if (!isTouchEvent) {
            super.onTouchEvent(event);
        }
        return true;
    }

    private void setMotionEvent(MotionEvent event) {
        if (dragEvent != null) {
            // Recycles the previous copy before replacing it, so only one copy is held.
            dragEvent.recycle();
        }
        dragEvent = MotionEvent.obtain(event);
    }

    private boolean setPosition(MotionEvent event) {
        isDragging = false;
        int x = (int) event.getX();
        // The popup is placed one row height above the finger.
        int y = (int) event.getY() - heightOfRow;
        // motionEventToPosition turns the list position into the adapter index by subtracting one.
        // Any result below 0, from a miss (INVALID_POSITION) or from the first list position,
        // cancels the pick-up.
        int position = motionEventToPosition(event);

        if (position < 0) {
            Log.d(TAG, "Position return under0:" + String.valueOf(position));
            return false;
        }

        adapter.setPosition(position);
        // position + 1 undoes the subtraction in motionEventToPosition, so the popup copies the
        // child that was touched.
        popupView.setPosition(x, y, getChildByIndex(position + 1));

        invalidateViews();
        isDragging = true;
        return true;
    }

    private boolean replacePosition(MotionEvent event) {
        if (!isDragging) {
            return false;
        }

        int x = (int) event.getX();
        // The list position looked up is one row height above the finger, and it is passed to the
        // adapter as is, without the subtraction used when picking up.
        int y = (int) event.getY() - heightOfRow;
        int position = pointToPosition(x, y);

        // Points between or outside rows give INVALID_POSITION and leave the order as it is; the
        // popup still follows the finger.
        if (position != INVALID_POSITION) {
            adapter.replaceElement(position);
        }

        popupView.replacePosition(x, y);

        invalidateViews();

        scrollView(event);

        return true;
    }

    private boolean setDefaultPosition(MotionEvent event) {
        if (!isDragging) {
            return false;
        }

        adapter.setDefaultPosition();
        popupView.setDefaultPosition();

        invalidateViews();
        isDragging = false;

        return true;
    }

    private void scrollView(MotionEvent event) {
        int y = (int) event.getY();
        int height = getHeight();
        int width = getWidth();
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        int eighth = height / 8;
        int forth = height / 4;
        int adjust = 0;

        // No auto-scroll during the first 500 ms after the down event.
        if (event.getEventTime() - event.getDownTime() < 500) {
            adjust = 0;
        } else if (y < forth) {
            adjust = (y < eighth) ? -SCROLL_FAST : -SCROLL_SLOW;
        } else if (y > height - forth) {
            adjust = (y > height - eighth) ? SCROLL_FAST : SCROLL_SLOW;
        } else {
            return;
        }

        // The row at the view's centre is the scroll anchor; if the centre falls on a divider, the
        // point one divider height lower is tried.
        int lastVisiblePosition = pointToPosition(halfWidth, halfHeight);

        if (lastVisiblePosition == INVALID_POSITION) {
            lastVisiblePosition = pointToPosition(halfWidth, halfHeight + getDividerHeight());
        }

        View lastVisibleView = getChildByIndex(lastVisiblePosition);

        if (lastVisibleView != null) {
            // Placing the anchor row at its top minus adjust moves the content. A negative adjust
            // pushes the row down to show rows above it; a positive one pulls it up.
            setSelectionFromTop(lastVisiblePosition, lastVisibleView.getTop() - adjust);
        }
    }

    private int motionEventToPosition(MotionEvent event) {
        int row = pointToPosition((int) event.getX(), (int) event.getY());
        // Caps the result at sizeOfList, so the adapter index returned is at most sizeOfList - 1.
        if (row > sizeOfList) {
            row = sizeOfList;
        }

        Log.d(TAG, "X:" + (int) event.getX() + " Y:" + (int) event.getY());
        return row - 1;
    }

    private View getChildByIndex(int index) {
        // Turns a list position into an index among the visible children; positions off screen
        // give null from getChildAt.
        return getChildAt(index - getFirstVisiblePosition());
    }

    public int getHeightOfRow() {
        return heightOfRow;
    }

    public void setHeightOfRow(int heightOfRow) {
        this.heightOfRow = heightOfRow;
    }

    public int getSizeOfList() {
        return sizeOfList;
    }

    public void setSizeOfList(int sizeOfList) {
        this.sizeOfList = sizeOfList;
    }
}
