package com.soldaria.caloriecounter.share.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Share screen for Twitter. Shows the editable status; Post updates it through AsyncTwitter and
 * closes. Without a stored access token Post first signs in through OAuth: the browser opens
 * Twitter's authorization page, which comes back to this screen at {@link #CALLBACK_URL} with the
 * verifier. The result reaches {@link TwitterEvents} from twitter4j's dispatcher thread.
 */
public class TwitterActivity extends Activity {
	public static final String TAG = "TwitterActivity";

	public static final String EXTRA_MESSAGE = "com.soldaria.caloriecounter.extra.MESSAGE";

	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/** Declared for this activity in the manifest. */
	public static final String CALLBACK_URL = "caloriecounter-twitter://callback";

	private EditText messageText;
	private AsyncTwitter twitter;
	private RequestToken requestToken;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter);

		messageText = (EditText) findViewById(R.id.message);
		messageText.setText(getIntent().getStringExtra(EXTRA_MESSAGE));

		findViewById(R.id.button_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
	}

	private void post() {
		message = messageText.getText().toString();
		twitter = new AsyncTwitterFactory().getInstance();
		twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
		twitter.addListener(twitterListener);

		AccessToken accessToken = TwitterSessionStore.restore(this);
		if (accessToken != null) {
			twitter.setOAuthAccessToken(accessToken);
			updateStatus();
		} else {
			twitter.getOAuthRequestTokenAsync(CALLBACK_URL);
		}
	}

	/** The authorization page came back with the verifier (or without, when refused). */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		if (uri == null || !uri.toString().startsWith(CALLBACK_URL) || twitter == null) {
			return;
		}
		String verifier = uri.getQueryParameter("oauth_verifier");
		if (verifier != null) {
			twitter.getOAuthAccessTokenAsync(requestToken, verifier);
		} else {
			onSignInFailed();
		}
	}

	private void updateStatus() {
		twitter.updateStatus(message);
		// the result reaches the listeners of the screen below, which restart once this one is gone
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	private void onSignInFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), R.string.share_oauth_error, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		TwitterEvents.onPostPublishingFailed();
	}

	private final TwitterAdapter twitterListener = new TwitterAdapter() {
		@Override
		public void gotOAuthRequestToken(final RequestToken token) {
			requestToken = token;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(token.getAuthorizationURL())));
				}
			});
		}

		@Override
		public void gotOAuthAccessToken(AccessToken token) {
			TwitterSessionStore.save(token, getApplicationContext());
			twitter.setOAuthAccessToken(token);
			updateStatus();
		}

		@Override
		public void updatedStatus(Status status) {
			TwitterEvents.onPostPublished();
		}

		@Override
		public void onException(TwitterException e, TwitterMethod method) {
			Log.e(TAG, method + ": " + e.getMessage(), e);
			if (method == TwitterMethod.OAUTH_REQUEST_TOKEN || method == TwitterMethod.OAUTH_ACCESS_TOKEN) {
				onSignInFailed();
			} else {
				// a revoked or expired token is dropped, so the next post signs in again
				if (e.getStatusCode() == 401) {
					TwitterSessionStore.clear(getApplicationContext());
				}
				TwitterEvents.onPostPublishingFailed();
			}
		}
	};
}
