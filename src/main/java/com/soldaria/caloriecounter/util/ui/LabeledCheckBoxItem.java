/*
 * A CheckedTextView that is its own click listener: each click flips the check mark first and then
 * reports the new state. If the layout gives no check mark, the theme's multiple-choice indicator
 * is used.
 */
package com.soldaria.caloriecounter.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * A labelled check box row: the label comes from android:text, a click toggles the check mark and
 * tells the listener.
 */
public class LabeledCheckBoxItem extends CheckedTextView implements View.OnClickListener {
    private OnCheckedChangeListener onCheckedChangeListener;

    public LabeledCheckBoxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getCheckMarkDrawable() == null) {
            // Reads the drawable from the current theme's attribute.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
            setCheckMarkDrawable(a.getDrawable(0));
            a.recycle();
        }
        setClickable(true);
        // Setting another OnClickListener from outside replaces this one, and clicks then stop
        // toggling.
        setOnClickListener(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        setChecked(!isChecked());
        if (onCheckedChangeListener != null) {
            // The listener receives the state after the flip.
            onCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckedTextView view, boolean isChecked);
    }
}
