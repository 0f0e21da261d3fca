/*
 * Stand-in for the Dropbox SDK 1.x class of the same name (the SDK is served by no registry).
 * Only the members the app calls. See stubs/sdk/com/dropbox/client2/DropboxAPI.java.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
