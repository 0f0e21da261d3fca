package com.soldaria.caloriecounter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.share.facebook.FacebookEvents;
import com.soldaria.caloriecounter.share.facebook.FacebookSessionStore;

import org.json.JSONObject;

/**
 * Base of the screens that post to Facebook. Holds the Facebook session, restored from
 * {@link FacebookSessionStore}, and publishes on a worker thread; the result goes to
 * {@link FacebookEvents}.
 */
public class FacebookBaseActivity extends OrmLiteBaseActivity<DatabaseHelper> {
    public static final String TAG = "FacebookBaseActivity";

    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    protected Facebook facebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebook = new Facebook(FACEBOOK_APP_ID);
        FacebookSessionStore.restore(facebook, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Posts a picture with its caption to the user's photos.
     */
    public void postImageToFacebook(byte[] image, String caption) {
        Bundle params = new Bundle();
        params.putByteArray("picture", image);
        params.putString("caption", caption);
        publish("me/photos", params);
    }

    /**
     * Sends a graph POST on a worker thread and tells {@link FacebookEvents} whether an id came back.
     */
    protected void publish(final String graphPath, final Bundle params) {
        // only a signed-in session posts, so this is the session to keep
        FacebookSessionStore.save(facebook, this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = new JSONObject(facebook.request(graphPath, params, "POST"));
                    if (response.has("id")) {
                        FacebookEvents.onPostPublished();
                        return;
                    }
                    Log.e(TAG, "post refused: " + response);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                FacebookEvents.onPostPublishingFailed();
            }
        }).start();
    }
}
