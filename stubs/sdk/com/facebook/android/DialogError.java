/*
 * Stand-in for the old Facebook Android SDK's DialogError (the SDK is served by no registry).
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
