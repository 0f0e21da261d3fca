package com.soldaria.caloriecounter.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll view that moves a linked one to the same offset whenever it scrolls. Linking
 * both ways is allowed: the follower's own report back is ignored.
 */
public class SyncScrollView extends ScrollView {

    private SyncScrollView syncView;
    private boolean syncing = false;

    public SyncScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void syncWith(SyncScrollView view) {
        this.syncView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (syncView != null && !syncing) {
            syncView.syncing = true;
            syncView.scrollTo(syncView.getScrollX(), t);
            syncView.syncing = false;
        }
    }
}
