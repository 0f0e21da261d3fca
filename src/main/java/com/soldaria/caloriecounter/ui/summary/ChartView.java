package com.soldaria.caloriecounter.ui.summary;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Chart surface. The installed ChartDrawer paints it on every draw, the layout listener hears each
 * layout pass, and a forced width (setmWidth) lets the bar image grow wider than its scroll view.
 */
public class ChartView extends View {
    private ChartDrawer drawer;
    private OnLayoutChangedListener layoutChangedListener;
    private int mWidth;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawListener(ChartDrawer drawer) {
        this.drawer = drawer;
        invalidate();
    }

    public void setLayoutChangedListener(OnLayoutChangedListener listener) {
        this.layoutChangedListener = listener;
    }

    /**
     * A width above 0 replaces the measured width; 0 measures as usual.
     */
    public void setmWidth(int width) {
        if (mWidth != width) {
            mWidth = width;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mWidth > 0) {
            setMeasuredDimension(mWidth, getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutChangedListener != null) {
            layoutChangedListener.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawer != null) {
            drawer.onDraw(canvas);
        }
    }
}
