package com.soldaria.caloriecounter.share.facebook;

import android.util.Log;

import com.soldaria.caloriecounter.share.PostListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the results of Facebook posts to the registered listeners. Screens add and remove their
 * listeners in onStart/onStop while posts finish on worker threads, so the list is thread safe.
 */
public class FacebookEvents {
	public static final String TAG = "FacebookEvents";

	private static final List<PostListener> postListeners = new CopyOnWriteArrayList<PostListener>();

	public static void addPostListener(PostListener listener) {
		postListeners.add(listener);
	}

	public static void removePostListener(PostListener listener) {
		postListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		Log.d(TAG, "logged in to Facebook");
	}

	public static void onPostPublished() {
		for (PostListener listener : postListeners) {
			listener.onPostPublished();
		}
	}

	public static void onPostPublishingFailed() {
		for (PostListener listener : postListeners) {
			listener.onPostPublishingFailed();
		}
	}
}
