/*
 * Sends in-app billing requests to the store's billing service over a bound IMarketBillingService.
 * Each public call wraps its work in a BillingRequest, which runs at once when the service is
 * connected; otherwise it starts the binding and waits in mPendingRequests. onServiceConnected
 * then runs the waiting requests in order, and answers go to the static ResponseHandler methods.
 * setContext must be called before any request, since binding and the request bundle use the
 * context.
 */
package com.soldaria.caloriecounter.purchase.billing;

import java.util.LinkedList;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.soldaria.caloriecounter.purchase.billing.Consts.PurchaseState;
import com.soldaria.caloriecounter.purchase.billing.Consts.ResponseCode;

/**
 * The application's side of in-app billing: binds the store's billing service, sends it the
 * requests and hands the answers to {@link ResponseHandler}. Requests made before the service is
 * bound wait until it is.
 */
public class BillingService implements ServiceConnection {

	private static final String TAG = BillingService.class.getSimpleName();

	/**
	 * Null until onServiceConnected, and again after a disconnect, unbind or a RemoteException.
	 */
	private IMarketBillingService mService;
	/**
	 * Requests waiting for the binding, run first in first out.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	private Context mContext;
	private boolean mBound;

	public void setContext(Context context) {
		mContext = context;
	}

	abstract class BillingRequest {

		boolean runRequest() {
			if (runIfConnected()) {
				return true;
			}
			// The request is queued only when binding has started or is already in place; false
			// means no binding could be made and the request is not queued.
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		boolean runIfConnected() {
			if (mService == null) {
				return false;
			}
			try {
				run();
				return true;
			} catch (RemoteException e) {
				// Clearing the service makes runRequest fall back to binding and queueing this
				// request.
				Log.w(TAG, "remote billing service crashed", e);
				mService = null;
				return false;
			}
		}

		Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		abstract void run() throws RemoteException;
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		void run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(makeRequestBundle(Consts.METHOD_CHECK_BILLING_SUPPORTED));
			ResponseCode code = ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
			ResponseHandler.checkBillingSupportedResponse(code == ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.METHOD_REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			Bundle response = mService.sendBillingRequest(request);
			ResponseCode code = ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
			// The purchase state is passed on only when the answer carries one; the response code
			// is always reported afterwards.
			if (response.containsKey(Consts.BILLING_RESPONSE_PURCHASE_STATE)) {
				ResponseHandler.purchaseResponse(PurchaseState.valueOf(response.getInt(Consts.BILLING_RESPONSE_PURCHASE_STATE)),
						mProductId, response.getLong(Consts.BILLING_RESPONSE_PURCHASE_TIME), mDeveloperPayload);
			}
			ResponseHandler.responseCodeReceived(this, code);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		@Override
		void run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(makeRequestBundle(Consts.METHOD_RESTORE_TRANSACTIONS));
			ResponseHandler.responseCodeReceived(this,
					ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
		}
	}

	private boolean bindToMarketBillingService() {
		// An existing binding is reused, so no second bindService call is made.
		if (mBound) {
			return true;
		}
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
		intent.setPackage(Consts.MARKET_PACKAGE);
		try {
			// bindService answers whether the binding was started; the connection itself arrives
			// later in onServiceConnected. A SecurityException leaves mBound false.
			mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(TAG, "Security exception: " + e);
		}
		return mBound;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/**
	 * Forgets the service even when not bound, so later requests start a fresh binding.
	 */
	public void unbind() {
		if (mBound) {
			mContext.unbindService(this);
			mBound = false;
		}
		mService = null;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = service == null ? null : IMarketBillingService.Stub.asInterface(service);
		// Runs queued requests oldest first. A request whose call fails clears mService, which
		// ends the loop, and it is not queued again; the rest wait for the next connection.
		while (mService != null && !mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().runIfConnected();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		// mBound stays true, so requests made now are queued without a new bindService call and
		// run when the service connects again.
		mService = null;
	}
}
