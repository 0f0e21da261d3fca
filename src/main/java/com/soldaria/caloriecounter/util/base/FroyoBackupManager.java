/*
 * Meets IBackupManager through the platform BackupManager's own dataChanged, which schedules a
 * backup.
 */
package com.soldaria.caloriecounter.util.base;

import android.app.backup.BackupManager;
import android.content.Context;

public class FroyoBackupManager extends BackupManager implements IBackupManager {
    public FroyoBackupManager(final Context context) {
        super(context);
    }
}
