package com.soldaria.caloriecounter.share.twitter;

import com.soldaria.caloriecounter.share.PostListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the results of Twitter posts to the registered listeners. Screens add and remove their
 * listeners in onStart/onStop while posts finish on worker threads, so the list is thread safe.
 */
public class TwitterEvents {
	private static final List<PostListener> postListeners = new CopyOnWriteArrayList<PostListener>();

	public static void addPostListener(PostListener listener) {
		postListeners.add(listener);
	}

	public static void removePostListener(PostListener listener) {
		postListeners.remove(listener);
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
