/*
 * Backup manager whose dataChanged does nothing with change notices.
 */
package com.soldaria.caloriecounter.util.base;

public class EmptyBackupManager implements IBackupManager {
    @Override
    public void dataChanged() {
    }
}
