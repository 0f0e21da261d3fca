package com.soldaria.caloriecounter.util.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Contract for BaseEndlessAdapter. cacheInBackground runs off the UI thread, and appendCachedData
 * runs afterwards on the UI thread only if no exception was thrown.
 */
public interface EndlessAdapter extends ListAdapter {
    /**
     * Subclass must override this to provide the pending view
     * (e.g., the "Loading..." row).
     */
    View getPendingView(ViewGroup parent);

    /**
     * Subclass must override to fetch data in the background.  It
     * should return {@code true} if more data is available. If
     * there is an issue beyond any we have set up our own code
     * to handle (e.g., dropped connection), it should
     * raise any appropriate exception.
     */
    boolean cacheInBackground();

    /**
     * Subclass must override to append the data cached in
     * {@code cacheInBackground()}.
     */
    void appendCachedData();
}
