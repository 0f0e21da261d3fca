/*
 * Turns touch events into a drag-to-reorder gesture. onInterceptTouchEvent claims a down on a
 * row's grabber and starts the drag. onTouchEvent then auto-scrolls, opens a gap under the finger
 * through showGap, and on release reports the gap to the drop listener. dragFrom marks whether a
 * drag is active and dropTo remembers the gap on screen; stopDrag returns both to
 * INVALID_POSITION. The list never moves the item itself, so the listener must change the adapter.
 */
package com.soldaria.caloriecounter.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldaria.caloriecounter.R;

/**
 * List whose rows are dragged by their grabber view to a new place. On release the drop listener
 * gets the row's position and the gap it was dropped into, counted in the list before the row is
 * taken out (0..count): moving row 1 of [A,B,C,D,E] below D gives drop(1, 4).
 */
public class DynamicListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    /**
     * Row height in pixels outside the gap. A value of 0 turns off all gap resizing.
     */
    private int normalHeight;
    /**
     * Defaults to normalHeight, so without this attribute no gap becomes visible.
     */
    private int expandedHeight;
    /**
     * 0 means the whole row acts as the grabber.
     */
    private int grabberId;
    private Drawable dragBackground;

    /**
     * INVALID_POSITION while no drag is running; onTouchEvent uses this to choose between dragging
     * and normal scrolling.
     */
    private int dragFrom = INVALID_POSITION;
    /**
     * The gap last shown, so repeated moves within one gap cause no re-layout.
     */
    private int dropTo = INVALID_POSITION;
    private View draggedRow;
    private Drawable draggedRowBackground;

    public DynamicListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without attrs all heights are 0, the whole row grabs, and no drag background is set.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DynamicListView, 0, 0);
            normalHeight = a.getDimensionPixelSize(R.styleable.DynamicListView_normal_height, 0);
            expandedHeight = a.getDimensionPixelSize(R.styleable.DynamicListView_expanded_height, normalHeight);
            grabberId = a.getResourceId(R.styleable.DynamicListView_grabber, 0);
            dragBackground = a.getDrawable(R.styleable.DynamicListView_dragndrop_background);
            a.recycle();
        }
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a drop listener no drag ever starts. Only ACTION_DOWN can begin one.
        if (dropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                // Child indexes count from the first visible row, not from the adapter start.
                View row = getChildAt(position - getFirstVisiblePosition());
                if (isOnGrabber(row, x, y)) {
                    startDrag(position, row);
                    // Returning true steals the gesture, so the following events reach
                    // onTouchEvent.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Scrolling happens first, so the gap is computed from the layout after the
                // scroll.
                scrollNearEdges(y);
                showGap(gapAt(y));
                break;
            case MotionEvent.ACTION_UP:
                // The values are read before stopDrag, because stopDrag resets dragFrom and
                // restores the row heights that gapAt depends on. The listener is called last and
                // sees the list at normal heights.
                int from = dragFrom;
                int to = gapAt(y);
                stopDrag();
                dropListener.drop(from, to);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without telling the listener.
                stopDrag();
                break;
        }
        return true;
    }

    private boolean isOnGrabber(View row, int x, int y) {
        // If the grabber id isn't found inside the row, the whole row serves as the grabber.
        View grabber = grabberId != 0 ? row.findViewById(grabberId) : null;
        if (grabber == null) {
            grabber = row;
        }
        Rect rect = new Rect();
        grabber.getDrawingRect(rect);
        // Converts the grabber's own bounds into list coordinates, which are the frame the touch x
        // and y are in.
        offsetDescendantRectToMyCoords(grabber, rect);
        return rect.contains(x, y);
    }

    /**
     * The gap above the row under y, or below it when y is in the row's lower half.
     */
    private int gapAt(int y) {
        // Probing at the horizontal centre makes the result depend only on y.
        int position = pointToPosition(getWidth() / 2, y);
        if (position == INVALID_POSITION) {
            // y lies in a divider or below the last row. The first child whose top is below y
            // gives the gap. With the first visible position 5 and y in the divider above child 1,
            // the result is 6.
            for (int i = 0; i < getChildCount(); i++) {
                if (y < getChildAt(i).getTop()) {
                    return getFirstVisiblePosition() + i;
                }
            }
            // Below every row, the gap follows the last item, which is count.
            return getCount();
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        // For a row with top 200 and height 100, y = 260 is past the midpoint 250, so the gap is
        // position + 1.
        return y > row.getTop() + row.getHeight() / 2 ? position + 1 : position;
    }

    private void startDrag(int position, View row) {
        dragFrom = position;
        draggedRow = row;
        // The row's own background is kept so stopDrag can put it back.
        draggedRowBackground = row.getBackground();
        if (dragBackground != null) {
            row.setBackgroundDrawable(dragBackground);
        }
    }

    private void stopDrag() {
        if (draggedRow != null) {
            draggedRow.setBackgroundDrawable(draggedRowBackground);
        }
        // INVALID_POSITION (-1) matches no row, so every visible row returns to the normal height.
        showGap(INVALID_POSITION);
        dragFrom = INVALID_POSITION;
        draggedRow = null;
    }

    /**
     * Opens the gap by giving the row below it the expanded height; the other rows keep the normal
     * one.
     */
    private void showGap(int gap) {
        if (gap == dropTo) {
            return;
        }
        dropTo = gap;
        // dropTo is still updated when heights are 0; only the resizing is skipped.
        if (normalHeight <= 0) {
            return;
        }
        // Only rows attached right now are resized.
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            int height = getFirstVisiblePosition() + i == gap ? expandedHeight : normalHeight;
            ViewGroup.LayoutParams lp = row.getLayoutParams();
            // Layout params are set only on a change, which avoids needless layout passes.
            if (lp != null && lp.height != height) {
                lp.height = height;
                row.setLayoutParams(lp);
            }
        }
    }

    private void scrollNearEdges(int y) {
        // The edge zones are the top and bottom sixth. With a height of 600 the zone is 100 px,
        // and with a normalHeight of 120 each move scrolls 30 px. The step is at least 1 px, so a
        // normalHeight of 0 still scrolls.
        int edge = getHeight() / 6;
        if (y < edge) {
            scrollListBy(-Math.max(1, normalHeight / 4));
        } else if (y > getHeight() - edge) {
            scrollListBy(Math.max(1, normalHeight / 4));
        }
    }
}
