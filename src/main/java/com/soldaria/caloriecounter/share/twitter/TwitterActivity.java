package com.soldaria.caloriecounter.share.twitter;

import android.app.Activity;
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
 * Share screen for Twitter. Shows the editable status; Post signs in through OAuth when no access
 * token is stored, updates the status through AsyncTwitter and closes. The result reaches
 * {@link TwitterEvents} from twitter4j's dispatcher thread.
 */
public class TwitterActivity extends Activity {
	public static final String TAG = "TwitterActivity";

	public static final String EXTRA_MESSAGE = "com.soldaria.caloriecounter.extra.MESSAGE";

	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	private EditText messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter);

		messageText = (EditText) findViewById(R.id.message);
		messageText.setText(getIntent().getStringExtra(EXTRA_MESSAGE));

		findViewById(R.id.button_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post(messageText.getText().toString());
				finish();
			}
		});
	}

	private void post(final String message) {
		final AsyncTwitter twitter = new AsyncTwitterFactory().getInstance();
		twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
		twitter.addListener(new TwitterAdapter() {
			@Override
			public void gotOAuthRequestToken(RequestToken token) {
				twitter.getOAuthAccessTokenAsync(token);
			}

			@Override
			public void gotOAuthAccessToken(AccessToken token) {
				TwitterSessionStore.save(token, getApplicationContext());
				twitter.setOAuthAccessToken(token);
				twitter.updateStatus(message);
			}

			@Override
			public void updatedStatus(Status status) {
				TwitterEvents.onPostPublished();
			}

			@Override
			public void onException(TwitterException e, TwitterMethod method) {
				Log.e(TAG, method + ": " + e.getMessage(), e);
				if (method == TwitterMethod.OAUTH_REQUEST_TOKEN || method == TwitterMethod.OAUTH_ACCESS_TOKEN) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.share_oauth_error, Toast.LENGTH_SHORT).show();
						}
					});
				}
				TwitterEvents.onPostPublishingFailed();
			}
		});

		AccessToken accessToken = TwitterSessionStore.restore(this);
		if (accessToken != null) {
			twitter.setOAuthAccessToken(accessToken);
			twitter.updateStatus(message);
		} else {
			// the sign-in pages are skipped: the request token is traded for an access token at once
			twitter.getOAuthRequestTokenAsync();
		}
	}
}
