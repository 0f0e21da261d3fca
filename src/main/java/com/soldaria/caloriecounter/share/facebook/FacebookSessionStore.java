/*
 * Keeps the Facebook session in the private "facebook-session" preferences. save writes the token
 * and expiry, restore loads them back into a Facebook object and reports whether that session is
 * valid, and clear removes both.
 */
package com.soldaria.caloriecounter.share.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Util class for saving the Facebook access token and its expiry.
 */
public class FacebookSessionStore {

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("facebook-session",
				Context.MODE_PRIVATE).edit();
		editor.putString("access_token", session.getAccessToken());
		editor.putLong("expires_in", session.getAccessExpires());
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences("facebook-session",
				Context.MODE_PRIVATE);
		session.setAccessToken(savedSession.getString("access_token", null));
		// With nothing saved, the token is null and the expiry 0, and isSessionValid alone decides
		// the result.
		session.setAccessExpires(savedSession.getLong("expires_in", 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor =
				context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
