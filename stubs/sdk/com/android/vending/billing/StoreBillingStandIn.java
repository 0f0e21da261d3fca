/*
 * STAND-IN for the store's billing service (a billing service is not rebuilt here). It answers
 * unpaid: billing is supported, restoring finds no transactions, and every purchase request ends
 * not purchased (the buyer did not pay). The host (the start command or a test) hands it to
 * bindService for the store's billing action.
 */
package com.android.vending.billing;

import android.os.Bundle;

public class StoreBillingStandIn extends IMarketBillingService.Stub {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		int code;
		if ("CHECK_BILLING_SUPPORTED".equals(method) || "RESTORE_TRANSACTIONS".equals(method)) {
			code = RESULT_OK;
		} else if ("REQUEST_PURCHASE".equals(method) && request.getString("ITEM_ID") != null) {
			code = RESULT_USER_CANCELED;
		} else {
			code = RESULT_DEVELOPER_ERROR;
		}
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", code);
		return response;
	}
}
