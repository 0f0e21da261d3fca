/*
 * Stand-in for the Dropbox SDK 1.x class of the same name: an error status answered by the
 * (stand-in) Dropbox server, kept in the public field error as the SDK does.
 */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;

    public final int error;

    public DropboxServerException(int error, String message) {
        super(error + " " + message);
        this.error = error;
    }
}
