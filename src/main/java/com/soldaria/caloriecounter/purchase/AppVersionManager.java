/*
 * Decides at runtime whether the app runs as free or pro, and stores the answer in AppVersion.
 * When a network is available, it first overwrites the cached subscription with the server's first
 * purchase. It then judges the cached entry: no entry means free; an expired entry means free, and
 * the entry is deleted on the server and in preferences; a current entry means pro. One lazily
 * created instance holds the Calendar fields that the expiry check reuses.
 */
package com.soldaria.caloriecounter.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.soldaria.caloriecounter.common.fatsecret.FatSecretAPI;
import com.soldaria.caloriecounter.common.fatsecret.FatSecretException;
import com.soldaria.caloriecounter.util.NetworkUtils;
import com.soldaria.caloriecounter.util.PreferenceUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppVersionManager {

	private static final String TAG = AppVersionManager.class.getSimpleName();

	private final Context context;
	private final PurchaseManager purchaseManager;
	
	private static AppVersionManager instance;
	
	private Calendar currentTime = Calendar.getInstance();
	private Calendar expirationTime = Calendar.getInstance();
	
	private AppVersionManager(Context context) {
		this.context = context;
		purchaseManager = PurchaseManager.getInstance(context);
	}

	public static synchronized AppVersionManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppVersionManager(context);
		}
		return instance;
	}

	public synchronized void defineAppVersion() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			syncWithServer();
		}

		final SharedPreferences preferences = context.getSharedPreferences("purchase", Context.MODE_PRIVATE);

		Subscription currentSubscription = PreferenceUtils.readSubscription(preferences);
		

		if (currentSubscription == null) {
			// free subscription
			AppVersion.setFree();
		} else {
			if (isExpired(currentSubscription)) {
				AppVersion.setFree();
				// delete expired subscription from server
				purchaseManager.delProduct(currentSubscription.getProductId());
				PreferenceUtils.removeSubscription(preferences);
			} else {
				AppVersion.setPro();
			}
		}
	}

	private boolean isExpired(Subscription subscription) {
		// Timestamps are in seconds, hence the 1000l. A monthly product bought at t expires at t
		// plus one calendar month, and a 12-month product at t plus one year. Any other id gets no
		// period added, so it counts as expired once the current time passes its purchase moment.
		expirationTime.setTimeInMillis(subscription.getTimestamp()*1000l);
		String productId = subscription.getProductId();
		if("soldaria.caloriecounter.free.subscription.month".equals(productId)) {
			expirationTime.add(Calendar.MONTH, 1);
		} else if("soldaria.caloriecounter.free.subscription.12months".equals(productId)){
			expirationTime.add(Calendar.YEAR, 1);
		}
		try {
			// Prefers the remote time returned through FatSecretAPI and falls back to the device
			// clock if that call throws.
			long currentTimestamp = new FatSecretAPI().getYahooTimeStamp()*1000l;
			currentTime.setTimeInMillis(currentTimestamp);
		}catch (FatSecretException e) {
			Log.e(TAG, e.getMessage(), e);
			currentTime.setTime(new Date());
		}
		
		return expirationTime.before(currentTime);
	}
	
	private void syncWithServer() {

		final SharedPreferences preferences = context.getSharedPreferences("purchase", Context.MODE_PRIVATE);
		
		// getProducts also returns an empty list after connection or parse failures, so those
		// failures clear the cached subscription here as well.
		List<Purchase> purchasedProducts = purchaseManager.getProducts();

		// update cache
		if (purchasedProducts.size() == 0) {
			PreferenceUtils.removeSubscription(preferences);
		} else {
			// Only the first purchase is cached; any further entries are ignored.
			Purchase purchasedProduct = purchasedProducts.get(0);
			PreferenceUtils.saveSubscription(preferences, purchasedProduct.getProductId(), purchasedProduct.getTimestamp());
		}

	}
}
