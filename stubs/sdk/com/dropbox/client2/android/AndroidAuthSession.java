/*
 * Stand-in for the Dropbox SDK 1.x AndroidAuthSession. Sign-in is a plain stand-in that grants at
 * once: startAuthentication records the grant (kept statically, as the SDK keeps the result of its
 * sign-in screen), authenticationSuccessful reports it and finishAuthentication turns it into an
 * access token, which links the session. unlink drops the token.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {

    private static AccessTokenPair grantedToken;

    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this(appKeyPair, accessType, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public void startAuthentication(Context context) {
        synchronized (AndroidAuthSession.class) {
            grantedToken = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        }
    }

    public boolean authenticationSuccessful() {
        synchronized (AndroidAuthSession.class) {
            return grantedToken != null;
        }
    }

    public String finishAuthentication() throws IllegalStateException {
        synchronized (AndroidAuthSession.class) {
            if (grantedToken == null) {
                throw new IllegalStateException("No authentication to finish");
            }
            accessTokenPair = grantedToken;
            grantedToken = null;
            return accessTokenPair.key;
        }
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    @Override
    public boolean isLinked() {
        return accessTokenPair != null;
    }

    @Override
    public void unlink() {
        accessTokenPair = null;
    }
}
