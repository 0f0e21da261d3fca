package com.soldaria.caloriecounter.util;

import android.content.SharedPreferences;

import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.purchase.Subscription;

/**
 * Reads and writes the active profile (default preferences) and the subscription ("purchase"
 * preferences).
 */
public class PreferenceUtils {

	/** Read by DatabaseHelper.refreshCurrentProfile. */
	public static final String ACTIVE_PROFILE = "active_profile";
	private static final String PRODUCT_ID = "product_id";
	private static final String TIMESTAMP = "timestamp";

	public static void saveProfile(SharedPreferences preferences, Profile profile) {
		preferences.edit().putInt(ACTIVE_PROFILE, profile.id).commit();
	}

	public static void clearProfile(SharedPreferences preferences) {
		preferences.edit().remove(ACTIVE_PROFILE).commit();
	}

	/**
	 * 0 when no profile is active.
	 */
	public static int readProfileId(SharedPreferences preferences) {
		return preferences.getInt(ACTIVE_PROFILE, 0);
	}

	/**
	 * @param timestamp purchase time in seconds
	 */
	public static void saveSubscription(SharedPreferences preferences, String productId, long timestamp) {
		preferences.edit().putString(PRODUCT_ID, productId).putLong(TIMESTAMP, timestamp).commit();
	}

	public static void removeSubscription(SharedPreferences preferences) {
		preferences.edit().remove(PRODUCT_ID).remove(TIMESTAMP).commit();
	}

	/**
	 * null when no subscription is stored.
	 */
	public static Subscription readSubscription(SharedPreferences preferences) {
		String productId = preferences.getString(PRODUCT_ID, null);
		if (productId == null) {
			return null;
		}
		return new Subscription(productId, preferences.getLong(TIMESTAMP, 0));
	}
}
