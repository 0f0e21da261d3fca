package com.soldaria.caloriecounter.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldaria.caloriecounter.share.facebook.FacebookActivity;
import com.soldaria.caloriecounter.share.twitter.TwitterActivity;
import com.soldaria.caloriecounter.ui.food.NutritionInfoActivity;
import com.soldaria.caloriecounter.ui.food.NutritionInfoConfigActivity;

/**
 * Starts screens that are opened from several places, with their extras.
 */
public class ActivityStarter {

	/**
	 * Facebook share screen for a message with a link block.
	 */
	public static void startFacebookActivity(Activity activity, String message, String link,
			String linkName, String linkDescription) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_MESSAGE, message);
		intent.putExtra(FacebookActivity.EXTRA_LINK, link);
		intent.putExtra(FacebookActivity.EXTRA_LINK_NAME, linkName);
		intent.putExtra(FacebookActivity.EXTRA_LINK_DESCRIPTION, linkDescription);
		activity.startActivity(intent);
	}

	/**
	 * Facebook share screen for a picture ("file://" URL) with its caption.
	 */
	public static void startFacebookActivity(Activity activity, String pictureUrl, String caption) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_PICTURE_URL, pictureUrl);
		intent.putExtra(FacebookActivity.EXTRA_MESSAGE, caption);
		activity.startActivity(intent);
	}

	/**
	 * Nutrition table of the day in extras ("date").
	 */
	public static void startNutritionInfoActivity(Activity activity, Bundle extras) {
		Intent intent = new Intent(activity, NutritionInfoActivity.class);
		intent.putExtras(extras);
		activity.startActivity(intent);
	}

	/**
	 * Column settings of the nutrition table.
	 */
	public static void startNutritionInfoConfigActivity(Activity activity) {
		activity.startActivity(new Intent(activity, NutritionInfoConfigActivity.class));
	}

	public static void starTwitterActivity(Activity activity, String message) {
		Intent intent = new Intent(activity, TwitterActivity.class);
		intent.putExtra(TwitterActivity.EXTRA_MESSAGE, message);
		activity.startActivity(intent);
	}
}
