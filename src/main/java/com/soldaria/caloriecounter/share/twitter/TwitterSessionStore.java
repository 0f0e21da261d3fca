/*
 * Persists the Twitter OAuth access token and secret in the private "twitter-session" preferences,
 * so a later post can skip the browser sign-in. restore rebuilds the AccessToken from them, and
 * clear wipes both, which forces a new sign-in.
 */
package com.soldaria.caloriecounter.share.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * Util class for saving the Twitter access token and secret.
 */
public class TwitterSessionStore {

	public static boolean save(AccessToken accessToken, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("twitter-session",
				Context.MODE_PRIVATE).edit();
		editor.putString("twitter_token", accessToken.getToken());
		editor.putString("twitter_token_secret", accessToken.getTokenSecret());
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	/**
	 * @return the stored access token, or null when none is stored.
	 */
	public static AccessToken restore(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences("twitter-session",
				Context.MODE_PRIVATE);

		String token = savedSession.getString("twitter_token", null);
		String secret = savedSession.getString("twitter_token_secret", null);
		// Both values must be present; a token stored without its secret gives null.
		return token != null && secret != null ? new AccessToken(token, secret) : null;
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor =
				context.getSharedPreferences("twitter-session", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
