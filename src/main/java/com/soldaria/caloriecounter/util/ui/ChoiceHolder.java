/*
 * Keeps parallel lists of choice values and their display texts, matched index for index. The
 * texts are built from every constant of an enum or added one item at a time.
 */
package com.soldaria.caloriecounter.util.ui;

import android.content.Context;

import com.soldaria.caloriecounter.db.masterdata.Named;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ChoiceHolder<T> {
  List<T> values = new ArrayList<T>();
  List<CharSequence> formattedValues = new ArrayList<CharSequence>();

  public ChoiceHolder() {
  }

  public ChoiceHolder(Context context, Class enumType, String fmt) {
    // A non-enum class leaves both lists empty. Constants come in declaration order, and a Named
    // constant uses its string resource and ignores fmt.
    if (enumType.isEnum()) {
      EnumSet<?> allOf = EnumSet.allOf(enumType);
      for (Object v : allOf) {
        String value;
        if (v instanceof Named) {
          value = context.getString(((Named) v).getNameResId());
        } else {
          if (fmt != null) {
            value = String.format(fmt, v.toString());
          } else {
            value = v.toString();
          }
        }
        formattedValues.add(value);
        values.add((T) v);
      }
    }
  }

  public CharSequence[] getFormattedValues() {
    return formattedValues.toArray(new CharSequence[formattedValues.size()]);
  }

  public T getValueByIndex(int index) {
    return values.get(index);
  }

  /**
   * Returns the first matching index, or -1 when the value is absent.
   */
  public int getIndexByValue(T value) {
    return values.indexOf(value);
  }

  public void addItem(T value, String title) {
    values.add(value);
    formattedValues.add(title);
  }
}
