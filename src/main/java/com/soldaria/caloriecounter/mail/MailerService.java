/*
 * Sends one email per intent through a remote HTTP mailer, on an IntentService worker thread. The
 * address, subject and text come from standard intent extras and are posted as a URL-encoded form.
 * An optional ResultReceiver gets code 1 only when the server answers HTTP 200 with a body of ok,
 * and gets code 2 for any other status, any other body or an exception.
 */
package com.soldaria.caloriecounter.mail;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class MailerService extends IntentService {

	public static final String TAG = MailerService.class.getSimpleName();

	public static final String VM_MAILER_URL = "http://mailer.example/mailer.php";

	private ResultReceiver receiver;

	private static final Header HEADER_CONTENT_TYPE = new BasicHeader("Content-Type", "application/x-www-form-urlencoded");

	public MailerService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String email = intent.getStringExtra(Intent.EXTRA_EMAIL);

		String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

		String message = intent.getStringExtra(Intent.EXTRA_TEXT);

		// Reassigned for every intent, so it always refers to the sender of the request being
		// handled; null means nobody is notified.
		receiver = intent.getParcelableExtra("ResultReceiver");

		// Each value is percent-encoded so that an & or = inside the message cannot split the form
		// into extra fields.
		final String body = String.format("password=YOUR_MAILER_PASSWORD&email=%1$s&subject=%2$s&message=%3$s",
				URLEncoder.encode(email), URLEncoder.encode(subject), URLEncoder.encode(message)
				);

		HttpClient httpClient = new DefaultHttpClient();

		try {
			URL url = new URL(VM_MAILER_URL);

			HttpPost httpPost = new HttpPost(url.toURI());

			httpPost.addHeader(HEADER_CONTENT_TYPE);

			httpPost.setEntity(new StringEntity(body, "UTF-8"));

			HttpResponse resp = httpClient.execute(httpPost);
			final int status = resp.getStatusLine().getStatusCode();

			if (status != 200) {
				Log.e(TAG, "HTTP status: " + Integer.toString(status) + " " + resp.getStatusLine());
				if (receiver != null) {
					receiver.send(2, Bundle.EMPTY);
				}
				return;
			}

			final String responseLine = EntityUtils.toString(resp.getEntity(), "UTF-8");
			// HTTP 200 alone is not success: the whole body must equal ok ignoring case, so "OK"
			// passes but "ok" followed by a newline does not.
			if (!"ok".equalsIgnoreCase(responseLine)) {
				Log.e(TAG, "Error executing request to URL:" + url.toString() + ", with response line: " + responseLine);
				if (receiver != null) {
					receiver.send(2, Bundle.EMPTY);
				}
				return;
			}

			if (receiver != null) {
				receiver.send(1, Bundle.EMPTY);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error sending email message", e);
			if (receiver != null) {
				receiver.send(2, Bundle.EMPTY);
			}
		} finally {
			// Runs on every path, including the early returns above, so each intent's client shuts
			// down its connections.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
