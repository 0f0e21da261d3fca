package com.soldaria.caloriecounter.util.base;

import android.os.StrictMode;

/**
 * Strict Mode from Honeycomb on: every thread and VM check is logged, and the screen flashes on a
 * main-thread violation.
 */
public class HoneycombStrictMode implements IStrictMode {
    public void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyFlashScreen()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }
}
