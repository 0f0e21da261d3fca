/*
 * Stand-in for the old Facebook Android SDK's DialogError (the SDK is served by no registry).
 */
package com.facebook.android;

public class DialogError extends Throwable {

    private final int errorCode;
    private final String failingUrl;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
        this.errorCode = errorCode;
        this.failingUrl = failingUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFailingUrl() {
        return failingUrl;
    }
}
