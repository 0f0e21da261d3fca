/*
 * Callback interface that reports a layout pass and its new bounds.
 */
package com.soldaria.caloriecounter.ui.summary;

public interface OnLayoutChangedListener {
    public void onLayout(boolean changed, int left, int top, int right, int bottom);
}
