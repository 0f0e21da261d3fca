/*
 * Stand-in for the old Facebook Android SDK's Facebook class (the SDK is served by no registry).
 * Sign-in is a plain stand-in that grants at once: authorize gives the session a fresh access token
 * and calls the listener's onComplete. request(graphPath, params, "POST") with a valid session
 * writes the post as a file into the folder of system property facebook.posts (default
 * target/facebook-posts): post-N.txt holds "POST <graphPath>" and one "key=value" line per text
 * parameter; a byte[] parameter (a picture) goes to post-N.<key>. It answers {"id":"N"}, or the
 * Graph API's OAuthException error when the session is not valid. logout clears the session.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.util.UUID;

public class Facebook {

    private static final long TOKEN_LIFETIME_SECONDS = 60L * 24 * 60 * 60;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        accessToken = UUID.randomUUID().toString();
        accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
        listener.onComplete(values);
    }

    /** Sign-in finishes inside authorize, so no result of another screen is awaited. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws FileNotFoundException, MalformedURLException, IOException {
        if (!isSessionValid()) {
            return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used.\"}}";
        }
        if (!"POST".equals(httpMethod)) {
            throw new FileNotFoundException(httpMethod + " " + graphPath);
        }
        File dir = new File(System.getProperty("facebook.posts", "target/facebook-posts"));
        dir.mkdirs();
        String id = nextPostId(dir);
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "post-" + id + ".txt")), "UTF-8");
        try {
            writer.write("POST " + graphPath + "\n");
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value instanceof byte[]) {
                    String name = "post-" + id + "." + key;
                    FileOutputStream os = new FileOutputStream(new File(dir, name));
                    try {
                        os.write((byte[]) value);
                    } finally {
                        os.close();
                    }
                    writer.write(key + "=" + name + "\n");
                } else {
                    writer.write(key + "=" + String.valueOf(value).replace("\n", "\\n") + "\n");
                }
            }
        } finally {
            writer.close();
        }
        return "{\"id\":\"" + id + "\"}";
    }

    private static synchronized String nextPostId(File dir) throws IOException {
        int n = 1;
        while (!new File(dir, "post-" + n + ".txt").createNewFile()) {
            n++;
        }
        return String.valueOf(n);
    }
}
