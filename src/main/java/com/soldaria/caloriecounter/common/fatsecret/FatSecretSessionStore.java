/*
 * Keeps the FatSecret token and secret in the private "fatsecret-session" preferences so a facade
 * can reuse them across runs instead of creating a new profile; a saved session counts only when
 * both values are present.
 */
package com.soldaria.caloriecounter.common.fatsecret;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Util class for saving access token and secret.
 */
public class FatSecretSessionStore {

	/**
	 * Writes both values synchronously and returns whether commit succeeded.
	 */
	public static boolean save(FatSecretFacade session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("fatsecret-session",
				Context.MODE_PRIVATE).edit();
		editor.putString("fatsecret_token", session.getToken());
		editor.putString("fatsecret_token_secret", session.getSecret());
		return editor.commit();
	}

	public static boolean restore(FatSecretFacade session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences("fatsecret-session",
				Context.MODE_PRIVATE);

		boolean restored = false;
		// Reads the same keys again; when either is missing, the facade's fields stay untouched
		// and false is returned.
		if (isValidSession(context)) {
			String token = savedSession.getString("fatsecret_token", null);
			String secret = savedSession.getString("fatsecret_token_secret", null);
			session.setToken(token);
			session.setSecret(secret);
			restored = true;
		}

		return restored;
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor =
				context.getSharedPreferences("fatsecret-session", Context.MODE_PRIVATE).edit();
		// Removes both keys, so restore returns false until the next save.
		editor.clear();
		editor.commit();
	}

	public static boolean isValidSession(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences("fatsecret-session",
				Context.MODE_PRIVATE);

		String token = savedSession.getString("fatsecret_token", null);
		String secret = savedSession.getString("fatsecret_token_secret", null);
		return token != null && secret != null;
	}
}
