/*
 * Callback contract for reacting to a back button press.
 */
package com.soldaria.caloriecounter.ui;

public interface BackBtnHandler {
    void onBackBtnPressed();
}
