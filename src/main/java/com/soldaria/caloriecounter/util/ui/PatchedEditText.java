/*
 * An EditText that survives a NullPointerException during touch handling by switching to a
 * capitalized plain-text input type, re-adding decimal or whole-number filtering if the field was
 * numeric, and replaying the same touch event.
 */
package com.soldaria.caloriecounter.util.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.soldaria.caloriecounter.util.DecimalInputFilter;
import com.soldaria.caloriecounter.util.NumberInputFilter;

public class PatchedEditText extends EditText {

    public PatchedEditText(Context context) {
        super(context);
    }

    public PatchedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatchedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (NullPointerException e) {
            // Retry as a plain text field, keeping numeric input restricted through filters
            int initialInputType = getInputType();
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // Both checks compare the whole input type exactly, so numeric fields with extra flags
            // get no filter; setFilters replaces any filters set before.
            if (initialInputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
                setFilters(new InputFilter[]{new DecimalInputFilter()});
            } if (initialInputType == InputType.TYPE_CLASS_NUMBER) {
                setFilters(new InputFilter[] {new NumberInputFilter()});
            }
            // If the replayed call throws again, that exception is not caught and reaches the
            // caller.
            return super.onTouchEvent(ev);
        }
    }
}
