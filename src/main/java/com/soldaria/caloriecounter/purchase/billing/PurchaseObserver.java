/*
 * Base for an object that receives billing results. A subclass implements the four callbacks, and
 * ResponseHandler wraps each call in a Runnable handed to post, so the callbacks run through the
 * Handler given here rather than on the thread that delivered the result.
 */
package com.soldaria.caloriecounter.purchase.billing;

import android.app.Activity;
import android.os.Handler;

import com.soldaria.caloriecounter.purchase.billing.BillingService.RequestPurchase;
import com.soldaria.caloriecounter.purchase.billing.BillingService.RestoreTransactions;
import com.soldaria.caloriecounter.purchase.billing.Consts.PurchaseState;
import com.soldaria.caloriecounter.purchase.billing.Consts.ResponseCode;

/**
 * Receives the answers of the billing service on the UI thread of its activity. Registered with
 * {@link ResponseHandler#register(PurchaseObserver)}.
 */
public abstract class PurchaseObserver {

	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	/**
	 * A runnable is not queued once the activity is finishing, though one queued before that still
	 * runs.
	 */
	void post(Runnable runnable) {
		if (!mActivity.isFinishing()) {
			mHandler.post(runnable);
		}
	}
}
