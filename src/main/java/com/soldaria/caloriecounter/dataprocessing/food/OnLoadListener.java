package com.soldaria.caloriecounter.dataprocessing.food;

import android.os.Handler;

import java.util.List;

/**
 * Only onLoadFailed must be overridden; the success callbacks default to no-ops.
 */
public abstract class OnLoadListener<T> {

    /**
     * A no-argument Handler binds to the constructing thread's Looper. A listener therefore has to
     * be created on a thread that has one, or construction throws.
     */
    private final Handler handler = new Handler();

    public OnLoadListener() {
    }

    /**
     * Called when an object has been loaded. This method is called on the main thread.
     *
     * @param result The loaded object
     */
    public void onLoadComplete(T result) {
    }

    /**
     * Called when an object collection has been loaded. This method is called on the main thread.
     *
     * @param result The loaded objects
     */
    public void onLoadItemsComplete(List<T> result) {
    }

    /**
     * Called when the object could not be loaded. This method is called on the main thread.
     */
    public abstract void onLoadFailed();
}
