package com.soldaria.caloriecounter.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a text field hold only a height in feet and inches, like 5'11: digits with at most one apostrophe.
 */
public class FeetInputFilter implements InputFilter {
    private static final String PATTERN = "[0-9]*('[0-9]*)?";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return result.matches(PATTERN) ? null : "";
    }
}
