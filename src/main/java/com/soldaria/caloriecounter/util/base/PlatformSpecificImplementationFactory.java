package com.soldaria.caloriecounter.util.base;

import android.content.Context;

import com.soldaria.caloriecounter.Constants;

/**
 * {@link com.soldaria.caloriecounter.util.base.PlatformSpecificImplementationFactory} provides an abstraction for
 * version-specific implementations of some platform features.<br />
 * For example, Strict Mode is present only in Android 2.3 and higher. We create an implementation of {@link com.soldaria.caloriecounter.util.base.IStrictMode}
 * for Android 2.3 and newer devices and return {@code null} for all older platforms.
 *
 */
public final class PlatformSpecificImplementationFactory {
    private PlatformSpecificImplementationFactory() {
    }

    /**
     * Honeycomb is checked first because a Honeycomb device also supports Gingerbread. Null below
     * Gingerbread.
     */
    public static IStrictMode getStrictMode() {
        return Constants.SUPPORTS_HONEYCOMB ? new HoneycombStrictMode()
                : Constants.SUPPORTS_GINGERBREAD ? new LegacyStrictMode() : null;
    }

    public static IBackupManager getBackupManager(final Context context) {
        // Never null. Older platforms get a no-op.
        return Constants.SUPPORTS_FROYO ? new FroyoBackupManager(context) : new EmptyBackupManager();
    }
}
