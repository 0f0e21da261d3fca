/*
 * Editor kinds for input fields, each carrying the Android InputType flags for its text box. Kinds
 * built with no flags keep 0, which is InputType.TYPE_NULL; FEET_TEXT uses the same flags as TEXT.
 */
package com.soldaria.caloriecounter.util.ui;

import android.text.InputType;

public enum EditorType {
  TEXT(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES),
  PASSWORD(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD),
  PASSWORD_CONFIRM,
  DATE(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE),
  TIME(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME),
  TIME_INTERVAL,
  CHOICE,
  NUMBER(InputType.TYPE_CLASS_NUMBER),
  DECIMAL(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL),
  EMAIL(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
  FEET_TEXT(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

  private int inputType = 0;

  EditorType() {
  }

  EditorType(int inputType) {
    this.inputType = inputType;
  }

  public int getInputType() {
    return inputType;
  }
}
