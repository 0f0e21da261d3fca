/*
 * Fans billing results out to the registered PurchaseObserver objects. Each static method walks
 * the shared observer set and asks each observer to post a Runnable that calls the matching
 * callback, so the callbacks run later on each observer's handler rather than on the caller's
 * thread. All methods synchronize on the class, so register and unregister cannot change the set
 * while a loop walks it.
 */
package com.soldaria.caloriecounter.purchase.billing;

import java.util.LinkedHashSet;
import java.util.Set;

import com.soldaria.caloriecounter.purchase.billing.BillingService.RequestPurchase;
import com.soldaria.caloriecounter.purchase.billing.BillingService.RestoreTransactions;
import com.soldaria.caloriecounter.purchase.billing.Consts.PurchaseState;
import com.soldaria.caloriecounter.purchase.billing.Consts.ResponseCode;

/**
 * Hands the billing service's answers to the registered observers. An observer registered twice
 * is told once.
 */
public class ResponseHandler {

	/**
	 * A LinkedHashSet keeps registration order, so observers are posted to in the order they first
	 * registered.
	 */
	private static final Set<PurchaseObserver> sObservers = new LinkedHashSet<PurchaseObserver>();

	public static synchronized void register(PurchaseObserver observer) {
		sObservers.add(observer);
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		sObservers.remove(observer);
	}

	static synchronized void checkBillingSupportedResponse(final boolean supported) {
		for (final PurchaseObserver observer : sObservers) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	static synchronized void purchaseResponse(final PurchaseState purchaseState, final String productId,
			final long purchaseTime, final String developerPayload) {
		for (final PurchaseObserver observer : sObservers) {
			observer.post(new Runnable() {
				public void run() {
					// Each purchase is reported with a quantity of 1; the callback has the
					// parameter, but this path always passes 1.
					observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
		for (final PurchaseObserver observer : sObservers) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(final RestoreTransactions request, final ResponseCode responseCode) {
		for (final PurchaseObserver observer : sObservers) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}
}
