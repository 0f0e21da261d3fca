/*
 * Stand-in for the old Facebook Android SDK's FacebookError (the SDK is served by no registry).
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
