/*
 * Callback that receives the token when a restore operation finishes.
 */
package com.soldaria.caloriecounter.util.base;

public interface IRestoreObserver {
    void restoreFinished(final int token);
}
