/*
 * Builds Dropbox API sessions from the fixed app key pair with app-folder access. It keeps each
 * profile's access token pair in the private "dropbox-session" preferences, under keys that carry
 * the profile id. restore rebuilds a linked session from saved tokens, save writes the tokens of a
 * linked session, and clear removes them, so each profile links its own account.
 */
package com.soldaria.caloriecounter.common.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

/**
 * Util class for saving the Dropbox access token and secret of each profile.
 */
public class DropBoxSessionStore {
	private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	private static final AccessType ACCESS_TYPE = AccessType.APP_FOLDER;

	private static final String PREFS_NAME = "dropbox-session";

	public static DropboxAPI<AndroidAuthSession> newSession(Context context) {
		return new DropboxAPI<AndroidAuthSession>(new AndroidAuthSession(new AppKeyPair(APP_KEY, APP_SECRET), ACCESS_TYPE));
	}

	/**
	 * Returns a session holding the profile's saved token, or an unlinked one when none is saved.
	 */
	public static DropboxAPI<AndroidAuthSession> restore(Context context, int profileId) {
		SharedPreferences savedSession = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String key = savedSession.getString(tokenKey(profileId), null);
		String secret = savedSession.getString(secretKey(profileId), null);
		// Both parts must be saved; one without the other is treated as not linked.
		if (key == null || secret == null) {
			return newSession(context);
		}
		AndroidAuthSession session = new AndroidAuthSession(new AppKeyPair(APP_KEY, APP_SECRET), ACCESS_TYPE,
				new AccessTokenPair(key, secret));
		return new DropboxAPI<AndroidAuthSession>(session);
	}

	public static boolean save(DropboxAPI<AndroidAuthSession> api, Context context, int profileId) {
		AccessTokenPair tokens = api.getSession().getAccessTokenPair();
		// A session that has not been linked has no token pair, so nothing is written and false is
		// returned.
		if (tokens == null) {
			return false;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(tokenKey(profileId), tokens.key);
		editor.putString(secretKey(profileId), tokens.secret);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public static void clear(Context context, int profileId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.remove(tokenKey(profileId));
		editor.remove(secretKey(profileId));
		editor.commit();
	}

	/**
	 * Profile 7 gives "dropbox_token_7" and "dropbox_token_secret_7". The two prefixes differ, so
	 * token and secret never share a key.
	 */
	private static String tokenKey(int profileId) {
		return "dropbox_token_" + profileId;
	}

	private static String secretKey(int profileId) {
		return "dropbox_token_secret_" + profileId;
	}
}
