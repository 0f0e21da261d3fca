/*
 * Accepts a BackBtnHandler for an implementer to route back presses to.
 */
package com.soldaria.caloriecounter.ui;

public interface BackBtnHandlersContainer {

    void setBackBtnHandler(BackBtnHandler backBtnHandler);
}
