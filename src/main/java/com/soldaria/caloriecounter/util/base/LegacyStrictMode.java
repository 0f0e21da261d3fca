package com.soldaria.caloriecounter.util.base;

import android.os.StrictMode;

/**
 * Strict Mode as Gingerbread offers it: disk and network use on the main thread and leaked
 * database objects are logged.
 */
public class LegacyStrictMode implements IStrictMode {
    public void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .build());
    }
}
