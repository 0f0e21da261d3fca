/*
 * Listener told the new filled-glass count after each tap.
 */
package com.soldaria.caloriecounter.util.ui;

public interface WaterCallback {
    void waterChaged(int filledGlassCount);
}
