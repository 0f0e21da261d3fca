/*
 * Horizontal scroll view that passes each layout pass, with the same changed flag and bounds, to
 * one optional listener. Setting a new listener replaces the old one, and null turns reporting
 * off.
 */
package com.soldaria.caloriecounter.ui.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of the bar image; tells its layout listener after each layout pass.
 */
public class ChartScrollView extends HorizontalScrollView {
    private OnLayoutChangedListener layoutChangedListener;

    public ChartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutChangedListener(OnLayoutChangedListener listener) {
        this.layoutChangedListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The listener is called only after super has placed the child, so it sees final
        // positions.
        super.onLayout(changed, left, top, right, bottom);
        if (layoutChangedListener != null) {
            layoutChangedListener.onLayout(changed, left, top, right, bottom);
        }
    }
}
