package com.soldaria.caloriecounter.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a text field hold only decimal numbers: digits with at most one decimal point.
 */
public class DecimalInputFilter implements InputFilter {
    private static final String PATTERN = "[0-9]*(\\.[0-9]*)?";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return result.matches(PATTERN) ? null : "";
    }
}
