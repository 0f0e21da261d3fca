package com.soldaria.caloriecounter.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that moves a linked one to the same offset whenever it scrolls. Linking
 * both ways is allowed: the follower's own report back is ignored.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private SyncHorizontalScrollView syncView;
    private boolean syncing = false;

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void syncWith(SyncHorizontalScrollView view) {
        this.syncView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (syncView != null && !syncing) {
            syncView.syncing = true;
            syncView.scrollTo(l, syncView.getScrollY());
            syncView.syncing = false;
        }
    }
}
