/*
 * Builds a Facebook post from intent extras and sends it through the publishing methods of
 * FacebookBaseActivity. onCreate fixes the mode once: a picture URL sets picturePath and shows the
 * preview, otherwise the link views are filled in. post then tests picturePath to choose between
 * uploading the file's bytes and a feed post with link parameters. The network call runs on a
 * worker thread, and the screen finishes at once.
 */
package com.soldaria.caloriecounter.share.facebook;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.caloriecounter.Constants;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.ui.FacebookBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Share screen for Facebook. Shows an editable message with either a link block (link name and
 * description) or the preview of a picture with its caption. Post signs in when there is no
 * session, publishes on a worker thread and closes; the result reaches {@link FacebookEvents}.
 */
public class FacebookActivity extends FacebookBaseActivity {
	public static final String TAG = "FacebookActivity";

	public static final String EXTRA_MESSAGE = "com.soldaria.caloriecounter.extra.MESSAGE";
	public static final String EXTRA_LINK = "com.soldaria.caloriecounter.extra.LINK";
	public static final String EXTRA_LINK_NAME = "com.soldaria.caloriecounter.extra.LINK_NAME";
	public static final String EXTRA_LINK_DESCRIPTION = "com.soldaria.caloriecounter.extra.LINK_DESCRIPTION";
	/** "file://" URL of a picture; the message is then its caption. */
	public static final String EXTRA_PICTURE_URL = "com.soldaria.caloriecounter.extra.PICTURE_URL";

	private static final String FILE_URL_PREFIX = "file://";

	private EditText messageText;
	private String link;
	/**
	 * Null in link mode; post tests it to choose the upload path.
	 */
	private String picturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook);

		messageText = (EditText) findViewById(R.id.message);
		messageText.setText(getIntent().getStringExtra(EXTRA_MESSAGE));

		link = getIntent().getStringExtra(EXTRA_LINK);
		String pictureUrl = getIntent().getStringExtra(EXTRA_PICTURE_URL);
		// If both a picture and a link are passed, the picture wins and the link views stay
		// hidden.
		if (pictureUrl != null) {
			// the path may hold spaces, so it is cut off the URL rather than parsed
			picturePath = pictureUrl.startsWith(FILE_URL_PREFIX)
					? pictureUrl.substring(FILE_URL_PREFIX.length()) : pictureUrl;
			ImageView photoPreview = (ImageView) findViewById(R.id.photoPreview);
			photoPreview.setImageBitmap(BitmapFactory.decodeFile(picturePath));
			photoPreview.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.message_addition)).setText(link);
			((TextView) findViewById(R.id.link_name)).setText(getIntent().getStringExtra(EXTRA_LINK_NAME));
			((TextView) findViewById(R.id.link_description))
					.setText(getIntent().getStringExtra(EXTRA_LINK_DESCRIPTION));
			findViewById(R.id.message_addition).setVisibility(View.VISIBLE);
			findViewById(R.id.fb_thumb).setVisibility(View.VISIBLE);
			findViewById(R.id.link_name).setVisibility(View.VISIBLE);
			findViewById(R.id.link_description).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.button_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (facebook.isSessionValid()) {
					post();
				} else {
					// Only onComplete posts; a failed or cancelled sign-in is just logged by
					// FacebookAuthListener, and the screen stays open.
					facebook.authorize(FacebookActivity.this, Constants.FACEBOOK_PERMISSIONS, -1,
							new FacebookAuthListener() {
								@Override
								public void onComplete(Bundle values) {
									FacebookEvents.onLoginSuccess();
									post();
								}
							});
				}
			}
		});
	}

	private void post() {
		String message = messageText.getText().toString();
		if (picturePath != null) {
			try {
				// The file is read on the calling thread before the upload starts; a read error
				// reports the post as failed, and the screen still closes.
				postImageToFacebook(readFile(new File(picturePath)), message);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
				FacebookEvents.onPostPublishingFailed();
			}
		} else {
			Bundle params = new Bundle();
			params.putString("message", message);
			params.putString("link", link);
			params.putString("name", getIntent().getStringExtra(EXTRA_LINK_NAME));
			params.putString("description", getIntent().getStringExtra(EXTRA_LINK_DESCRIPTION));
			params.putString("picture", getString(R.string.share_picture));
			try {
				JSONObject action = new JSONObject();
				action.put("name", getString(R.string.share_action_name));
				action.put("link", getString(R.string.share_action_link));
				// If the action JSON cannot be built, the post goes out without the actions
				// parameter.
				params.putString("actions", action.toString());
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			publish("me/feed", params);
		}
		// The result arrives later through FacebookEvents, to whichever listeners are registered
		// when the worker finishes.
		finish();
	}

	/**
	 * Sizes the buffer from file.length() and loops because one read may return fewer bytes than
	 * asked. A file that ends early throws IOException, and finally closes the stream either way.
	 */
	private static byte[] readFile(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					throw new IOException("unexpected end of " + file);
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
