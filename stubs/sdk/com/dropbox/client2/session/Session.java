/*
 * Stand-in for the Dropbox SDK 1.x session interface. Only the members the app calls.
 */
package com.dropbox.client2.session;

public interface Session {

    enum AccessType { DROPBOX, APP_FOLDER }

    boolean isLinked();

    void unlink();
}
