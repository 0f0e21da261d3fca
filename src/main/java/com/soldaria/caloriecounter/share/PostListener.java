package com.soldaria.caloriecounter.share;

/**
 * Told when a post to a social network is published or fails. May be called from any thread.
 */
public interface PostListener {

	void onPostPublished();

	void onPostPublishingFailed();
}
