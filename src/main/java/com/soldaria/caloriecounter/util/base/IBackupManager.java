/*
 * Receives notice that app data changed so a backup can follow.
 */
package com.soldaria.caloriecounter.util.base;

public interface IBackupManager {
    void dataChanged();
}
