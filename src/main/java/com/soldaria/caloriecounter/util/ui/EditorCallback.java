/*
 * Callback for a value edited on a TwoLinesListItem; it returns an int.
 */
package com.soldaria.caloriecounter.util.ui;

public interface EditorCallback {
  int valueChanged(TwoLinesListItem item, Object value, boolean allowChange);
}
