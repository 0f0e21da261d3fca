/*
 * Wraps an EndlessAdapter and adds one trailing "pending" row to the list while more data may
 * still come. The first time that row is drawn, getView takes its view from the wrapped adapter
 * and starts an AppendTask. The task runs cacheInBackground off the UI thread, then appends the
 * cached data, records whether to keep appending and refreshes the list. keepOnAppending and
 * fetchEnabled must both be true for the extra row to exist, and a non-null pendingView marks a
 * fetch in progress.
 */
package com.soldaria.caloriecounter.util.adapter;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class BaseEndlessAdapter extends AdapterWrapper implements EndlessAdapter {
    /**
     * Set by getView when it starts a fetch and cleared in onPostExecute, so the trailing row
     * starts at most one AppendTask at a time.
     */
    private View pendingView = null;
    /**
     * Holds the last fetch's outcome: false once cacheInBackground reports no more data or
     * onException returns false, which removes the pending row.
     */
    private boolean keepOnAppending = true;
    private boolean fetchEnabled = true;

    /**
     * Constructor wrapping a supplied ListAdapter
     */
    public BaseEndlessAdapter(EndlessAdapter wrapped) {
        super(wrapped);
    }

    public boolean isFetchEnabled() {
        return fetchEnabled;
    }

    public void setFetchEnabled(boolean fetchEnabled) {
        // Only the combined flag changes the row count, so listeners are told only when it flips;
        // e.g. disabling fetch while keepOnAppending is true lowers getCount by one.
        boolean wasEnabled = (keepOnAppending && this.fetchEnabled);
        this.fetchEnabled = fetchEnabled;

        if (wasEnabled != (keepOnAppending && this.fetchEnabled)) {
            notifyDataSetChanged();
        }
    }

    /**
     * How many items are in the data set represented by this Adapter.
     */
    @Override
    public int getCount() {
        return ((keepOnAppending && fetchEnabled) ? super.getCount() + 1 : super.getCount());
    }

    public boolean isKeepOnAppending() {
        return keepOnAppending && fetchEnabled;
    }

    /**
     * Masks the wrapped adapter's view type to account for
     * the "Loading..." view
     */
    @Override
    public int getItemViewType(int position) {
        // The trailing pending row uses IGNORE_ITEM_VIEW_TYPE so the list never recycles it into
        // other rows.
        if (position == getWrappedAdapter().getCount()) {
            return (IGNORE_ITEM_VIEW_TYPE);
        }

        return (super.getItemViewType(position));
    }

    /**
     * Masks the wrapped adapter's view type count to account
     * for the "Loading..." view
     */
    @Override
    public int getViewTypeCount() {
        return (super.getViewTypeCount() + 1);
    }

    /**
     * Wraps the adapter's view so we can insert our
     * own "Loading..." view when needed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;

        if (position == super.getCount() && keepOnAppending && fetchEnabled) {
            // Later redraws of the pending row reuse the same view and start no second task until
            // the current one finishes.
            if (pendingView == null) {
                pendingView = getPendingView(parent);
                new AppendTask().execute();
            }

            result = pendingView;
        } else {
            result = super.getView(position, convertView, parent);
        }

        return (result);
    }

    /**
     * Returning false here becomes keepOnAppending in onPostExecute, so a failed fetch removes the
     * pending row and stops further fetching.
     */
    public boolean onException(View pendingView, Exception e) {
        Log.e("BaseEndlessAdapter", "Exception in cacheInBackground()", e);

        return (false);
    }

    @Override
    public View getPendingView(ViewGroup parent) {
        return ((EndlessAdapter) getWrappedAdapter()).getPendingView(parent);
    }

    @Override
    public boolean cacheInBackground() {
        return ((EndlessAdapter) getWrappedAdapter()).cacheInBackground();
    }

    @Override
    public void appendCachedData() {
        ((EndlessAdapter) getWrappedAdapter()).appendCachedData();
    }

    public ListAdapter getWrapped() {
        return (getWrappedAdapter());
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so this task
     * changes the outer adapter's fields only after the fetch ends.
     */
    class AppendTask extends AsyncTask<Void, Void, Exception> {
        private boolean keepOnAppendingResult;

        @Override
        protected Exception doInBackground(Void... params) {
            Exception result = null;

            try {
                // If this throws, keepOnAppendingResult keeps its default false and the exception
                // goes to onPostExecute.
                keepOnAppendingResult = cacheInBackground();
            } catch (Exception e) {
                result = e;
            }

            return (result);
        }

        @Override
        protected void onPostExecute(Exception e) {
            keepOnAppending = keepOnAppendingResult;

            if (e == null) {
                appendCachedData();
            } else {
                // On failure the handler's return value replaces the fetch result.
                keepOnAppending = onException(pendingView, e);
            }

            // Clearing the view lets the next draw of the trailing row start a new fetch if
            // appending is still on.
            pendingView = null;
            notifyDataSetChanged();
        }
    }
}
