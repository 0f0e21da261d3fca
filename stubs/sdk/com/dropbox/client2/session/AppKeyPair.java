/*
 * Stand-in for the Dropbox SDK 1.x app key pair (key and secret of the app).
 */
package com.dropbox.client2.session;

public class AppKeyPair {

    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
