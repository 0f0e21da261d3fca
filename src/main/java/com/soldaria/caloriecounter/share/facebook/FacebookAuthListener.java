package com.soldaria.caloriecounter.share.facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Sign-in listener for {@link Facebook#authorize}: callers override only onComplete; an error or
 * a cancelled sign-in is logged.
 */
public abstract class FacebookAuthListener implements Facebook.DialogListener {
	public static final String TAG = "FacebookAuthListener";

	@Override
	public void onFacebookError(FacebookError e) {
		Log.e(TAG, e.getMessage(), e);
	}

	@Override
	public void onError(DialogError e) {
		Log.e(TAG, e.getMessage(), e);
	}

	@Override
	public void onCancel() {
		Log.d(TAG, "sign-in cancelled");
	}
}
